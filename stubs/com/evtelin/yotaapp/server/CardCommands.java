// Part of the backend stand-in: Vouchers, gift cards, points, member card and sign-in (issue 13).
package com.evtelin.yotaapp.server;

public class CardCommands {

	void register(BackendServer s) {
	}
}
