// Part of the backend stand-in: Wallet and invoices (issue 12).
package com.evtelin.yotaapp.server;

public class WalletCommands {

	void register(BackendServer s) {
	}
}
