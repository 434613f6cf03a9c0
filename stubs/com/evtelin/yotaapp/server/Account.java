// Part of the backend stand-in: one user account as the server keeps it.
package com.evtelin.yotaapp.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Account {
	public long id;
	public String userKey = UUID.randomUUID().toString().replace("-", "");
	public String phone;
	public String pwd;
	public String nickName = "";
	public String head = "";
	public BigDecimal money = new BigDecimal("0.00");
	public int point;
	public int isLock;
	public int isVip;
	public long memberCardId = 1;
	public String memberCardName = "普通会员";
	public long addressId = -1;
	public String address = "";
	public int age;
	public int sex = 1;
	public int height;
	public int haveBalanceCount;
	public int voucherCount;
	public int isHaveNotify;
	public int isHaveMessage;
	public int fetchDummyCardCount;
	public int fetchDummyCardCanUserCount;

	/** Per-user records that several areas read, each kept as the JSON the app parses. */
	public final List<JSONObject> addresses = new ArrayList<JSONObject>();
	public final List<JSONObject> vouchers = new ArrayList<JSONObject>();
	public final List<JSONObject> orders = new ArrayList<JSONObject>();
	public final List<JSONObject> userMeals = new ArrayList<JSONObject>();
	public final List<JSONObject> moneyLog = new ArrayList<JSONObject>();
	public final List<JSONObject> pointLog = new ArrayList<JSONObject>();

	/** The user as User.jsonTransform reads it. */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("userKey", userKey);
		json.put("phone", phone);
		json.put("nickName", nickName);
		json.put("head", head);
		json.put("money", money.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		json.put("point", point);
		json.put("isLock", isLock);
		json.put("isVip", isVip);
		json.put("memberCardId", memberCardId);
		json.put("memberCardName", memberCardName);
		json.put("addressId", String.valueOf(addressId));
		json.put("address", address);
		json.put("age", age);
		json.put("sex", sex);
		json.put("height", height);
		json.put("haveBalanceCount", haveBalanceCount);
		json.put("voucherCount", voucherCount);
		json.put("isHaveNotify", String.valueOf(isHaveNotify));
		json.put("isHaveMessage", String.valueOf(isHaveMessage));
		json.put("fetchDummyCardCount", fetchDummyCardCount);
		json.put("fetchDummyCardCanUserCount", fetchDummyCardCanUserCount);
		return json;
	}
}
