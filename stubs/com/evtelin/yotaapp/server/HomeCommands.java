// Part of the backend stand-in: windowModule and the home tab (issue 6).
package com.evtelin.yotaapp.server;

public class HomeCommands {

	void register(BackendServer s) {
	}
}
