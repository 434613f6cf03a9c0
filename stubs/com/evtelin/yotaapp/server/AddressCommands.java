// Part of the backend stand-in: Delivery addresses (issue 10).
package com.evtelin.yotaapp.server;

public class AddressCommands {

	void register(BackendServer s) {
	}
}
