// Part of the backend stand-in: Activities, notifications, service chat and health data (issue 14).
package com.evtelin.yotaapp.server;

public class ServiceCommands {

	void register(BackendServer s) {
	}
}
