// Part of the backend stand-in: accounts, SMS codes, log in, register, password and nickname (issue 7).
package com.evtelin.yotaapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class AccountCommands {

	/** The SMS gateway stand-in: the last code sent to each phone, until it is used. */
	public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Random random = new Random();

	void register(final BackendServer s) {
		JSONArray users = s.seed("accounts").optJSONArray("users");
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

		// style: the ordinal of AppUtil.styleCodeEnum {Reg, ResetPassword, Login}
		s.on("code", call -> {
			String phone = phone(call);
			boolean reg = "0".equals(call.param.optString("style"));
			if (reg && s.account(phone) != null) throw new BackendServer.Refusal("该手机号已注册");
			if (!reg && s.account(phone) == null) throw new BackendServer.Refusal("该手机号未注册");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			// The code is only printed to standard output here, where an SMS gateway would send it
			// to the phone as a text message.
			System.out.println("SMS to " + phone + ": 验证码 " + code);
			return new JSONObject();
		});

		s.on("commonlogin", call -> {
			Account account = s.account(call.param.optString("phone").trim());
			if (account == null || !account.pwd.equals(call.param.optString("pwd")))
				throw new BackendServer.Refusal("手机号或密码错误");
			return user(s, account);
		});

		s.on("quicklogin", call -> {
			String phone = phone(call);
			useCode(phone, call);
			Account account = s.account(phone);
			if (account == null) throw new BackendServer.Refusal("该手机号未注册");
			return user(s, account);
		});

		s.on("userReg", call -> {
			String phone = phone(call);
			if (call.param.optString("pwd").trim().length() == 0) throw new BackendServer.Refusal("请输入密码");
			if (s.account(phone) != null) throw new BackendServer.Refusal("该手机号已注册");
			useCode(phone, call);
			Account account = new Account();
			account.id = s.nextId();
			account.phone = phone;
			account.pwd = call.param.optString("pwd");
			account.nickName = phone.substring(0, 3) + "****" + phone.substring(7);
			s.accounts.add(account);
			return new JSONObject();
		});

		s.on("resetPassword", call -> {
			String phone = phone(call);
			Account account = s.account(phone);
			if (account == null) throw new BackendServer.Refusal("该手机号未注册");
			if (call.param.optString("pwd").trim().length() == 0) throw new BackendServer.Refusal("请输入密码");
			useCode(phone, call);
			account.pwd = call.param.optString("pwd");
			return new JSONObject();
		});

		s.on("editPwd", call -> {
			Account account = call.need();
			if (!account.pwd.equals(call.param.optString("oldPwd"))) throw new BackendServer.Refusal("当前密码错误");
			if (call.param.optString("newPwd").length() == 0) throw new BackendServer.Refusal("请输入新密码");
			account.pwd = call.param.optString("newPwd");
			return new JSONObject();
		});

		s.on("editNickName", call -> {
			Account account = call.need();
			if (call.param.optString("nickName").length() == 0) throw new BackendServer.Refusal("请输入昵称");
			account.nickName = call.param.optString("nickName");
			return user(s, account);
		});
	}

	private static String phone(BackendServer.Call call) throws BackendServer.Refusal {
		String phone = call.param.optString("phone").trim();
		if (!phone.matches("1\\d{10}")) throw new BackendServer.Refusal("手机号为空或不正确");
		return phone;
	}

	/** A code is good for one use, for the phone it was sent to. */
	private void useCode(String phone, BackendServer.Call call) throws BackendServer.Refusal {
		String code = call.param.optString("code").trim();
		if (code.length() == 0 || !code.equals(codes.get(phone))) throw new BackendServer.Refusal("验证码错误");
		codes.remove(phone);
	}

	private static JSONObject user(BackendServer s, Account account) throws Exception {
		s.serviceArea.flags(account);
		JSONObject body = new JSONObject();
		body.put("user", account.toJson());
		return body;
	}
}
