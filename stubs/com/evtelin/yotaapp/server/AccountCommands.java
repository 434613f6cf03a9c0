// Part of the backend stand-in: accounts, SMS codes, log in, register, password and nickname (issue 7).
package com.evtelin.yotaapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;

public class AccountCommands {

	void register(BackendServer s) {
		JSONArray users = BackendServer.seed("accounts").optJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			Account account = new Account();
			account.id = s.nextId();
			account.phone = u.optString("phone");
			account.pwd = u.optString("pwd");
			account.nickName = u.optString("nickName");
			account.money = new BigDecimal(u.optString("money", "0.00"));
			account.point = u.optInt("point");
			account.isLock = u.optInt("isLock");
			account.age = u.optInt("age");
			account.sex = u.optInt("sex", 1);
			account.height = u.optInt("height");
			s.accounts.add(account);
		}
	}
}
