// Part of the backend stand-in: Catalogue, plans, experts and coaches (issue 8).
package com.evtelin.yotaapp.server;

public class CatalogCommands {

	void register(BackendServer s) {
	}
}
