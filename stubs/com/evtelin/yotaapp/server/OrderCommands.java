// Part of the backend stand-in: Orders and payment (issue 9).
package com.evtelin.yotaapp.server;

public class OrderCommands {

	void register(BackendServer s) {
	}
}
