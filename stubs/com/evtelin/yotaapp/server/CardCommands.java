// Part of the backend stand-in: Vouchers, gift cards, points, member card and sign-in (issue 13).
package com.evtelin.yotaapp.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 抵用券（Account.vouchers，形状同 OrderCommands：states 为 Voucher.statesEnum 序号 0 可用, 1 已过期, 2 已使用）、
 * 抵用券兑换码、心意卡与心意卡订单、电子心意卡、积分明细（Account.pointLog：style 为 PointValue.styleEnum 序号）、
 * 会员卡与签到。数据来自 seed/cards.json；种子里的积分明细与签到合计应等于 accounts.json 的积分。
 * 心意卡订单经 PayService 报告已支付（onPaid）后才归买家所有；开卡时面值存入余额。
 */
public class CardCommands {

	/** PointValue.styleEnum 的序号 */
	private static final int POINT_SING_REWARD = 17;

	/** 一张心意卡订单：买家、现持有人、是否已支付、已开卡、已退款 */
	static class MindCardOrder {
		String id;
		String orderNo;
		JSONObject mindCard;
		Account buyer;
		Account owner;
		boolean paid;
		int isUser;
		int isRefund;
	}

	/** 兑换码：no, showName, money, userMoney, days（兑换后有效天数） */
	final Map<String, JSONObject> voucherCodes = new HashMap<String, JSONObject>();
	/** 已兑换过的 "手机号 兑换码" */
	final Set<String> exchanged = new HashSet<String>();
	int signPoint;
	/** 连续签到满此天数（的倍数）时奖励一张抵用券 */
	int signPrizeDays;
	JSONObject signPrize;
	/** 每个用户的签到：{id, signTime "yyyy-MM-dd"}，按日期先后 */
	final Map<Account, List<JSONObject>> signs = new HashMap<Account, List<JSONObject>>();
	/** 可购买的心意卡：id, name, price（面值）, payPrice（售价）, pic */
	final List<JSONObject> mindCards = new ArrayList<JSONObject>();
	final List<MindCardOrder> mindCardOrders = new ArrayList<MindCardOrder>();
	/** 会员卡：id, name, pic, descUrl */
	JSONArray memberCards;
	/** 每个用户的电子心意卡：id, money, name, des, expiredTime, state（2 已领用）, isLock, shareUrl, shareThumbImage */
	final Map<Account, List<JSONObject>> dummyCards = new HashMap<Account, List<JSONObject>>();
	private BackendServer server;

	void register(final BackendServer s) {
		server = s;
		try {
			seed(s.seed("cards"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		s.onPaid(orderNo -> {
			for (MindCardOrder order : mindCardOrders) {
				if (order.orderNo.equals(orderNo)) order.paid = true;
			}
		});

		// states: Voucher.statesEnum 的序号
		s.on("voucherList", call -> {
			Account user = call.need();
			String today = LocalDate.now().toString();
			int states = call.param.optInt("states", -1);
			JSONArray list = new JSONArray();
			for (JSONObject voucher : user.vouchers) {
				int state = voucher.optInt("states");
				if (state == 0 && voucher.optString("expiredTime").compareTo(today) < 0) state = 1;
				if (state == states) list.put(voucher);
			}
			return new JSONObject().put("list", list);
		});

		s.on("voucherExchange", call -> {
			Account user = call.need();
			String no = call.param.optString("no").trim();
			if (no.length() == 0) throw new BackendServer.Refusal("请输入抵用券代码");
			JSONObject code = voucherCodes.get(no);
			if (code == null) throw new BackendServer.Refusal("抵用券代码无效");
			if (!exchanged.add(user.phone + " " + no)) throw new BackendServer.Refusal("该抵用券代码已兑换过");
			addVoucher(user, code);
			return new JSONObject().put("user", user.toJson());
		});

		s.on("mindCardCanBuyList", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject card : mindCards) {
				list.put(new JSONObject().put("id", card.optLong("id")).put("name", card.optString("name"))
						.put("payPrice", card.optString("payPrice")).put("pic", card.optString("pic")));
			}
			return new JSONObject().put("list", list);
		});

		s.on("mindCardBuy", call -> {
			Account user = call.need();
			JSONObject card = null;
			for (JSONObject item : mindCards) {
				if (item.optString("id").equals(call.param.optString("id"))) card = item;
			}
			if (card == null) throw new BackendServer.Refusal("该心意卡已下架");
			MindCardOrder order = order(card, user, user);
			return new JSONObject().put("mindCardOrders", json(order));
		});

		s.on("mindCardOrdersForMeList", call -> {
			Account user = call.need();
			JSONArray list = new JSONArray();
			for (int i = mindCardOrders.size() - 1; i >= 0; i--) {
				MindCardOrder order = mindCardOrders.get(i);
				if (order.paid && order.owner == user) list.put(json(order));
			}
			return new JSONObject().put("list", list);
		});

		s.on("mindCardOrdersSendOutList", call -> {
			Account user = call.need();
			JSONArray list = new JSONArray();
			for (int i = mindCardOrders.size() - 1; i >= 0; i--) {
				MindCardOrder order = mindCardOrders.get(i);
				if (order.paid && order.buyer == user && order.owner != user) list.put(json(order));
			}
			return new JSONObject().put("list", list);
		});

		s.on("mindCardOrderShare", call -> {
			Account user = call.need();
			MindCardOrder order = usable(user, call.param.optString("id"));
			if (order == null) throw new BackendServer.Refusal("该心意卡不能赠送");
			String name = order.mindCard.optString("name");
			return new JSONObject().put("shareTitle", user.nickName + "送您一张" + name)
					.put("shareText", "价值" + order.mindCard.optString("price") + "元的" + name + "，开卡后存入余额。")
					.put("shareUrl", "http://127.0.0.1/mindcard/receive/" + order.orderNo)
					.put("shareThumbImage", order.mindCard.optString("pic"));
		});

		s.on("mindCardOrdersOpen", call -> {
			Account user = call.need();
			MindCardOrder order = usable(user, call.param.optString("id"));
			if (order == null) throw new BackendServer.Refusal("该心意卡不能开卡");
			order.isUser = 1;
			WalletCommands.credit(user, new BigDecimal(order.mindCard.optString("price")), "心意卡开卡 " + order.mindCard.optString("name"));
			return new JSONObject().put("user", user.toJson());
		});

		s.on("dummyCardList", call -> {
			Account user = call.need();
			JSONArray list = new JSONArray();
			for (JSONObject card : dummyCards(user)) {
				list.put(new JSONObject(card.toString()).put("state", dummyState(card)));
			}
			JSONObject body = new JSONObject().put("list", list);
			if (countDummyCards(user)) body.put("user", user.toJson());
			return body;
		});

		s.on("mePointList", call -> {
			Account user = call.need();
			JSONArray list = new JSONArray();
			for (int i = user.pointLog.size() - 1; i >= 0; i--) list.put(user.pointLog.get(i));
			return new JSONObject().put("list", list);
		});

		s.on("memberCardList", call -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < memberCards.length(); i++) {
				JSONObject card = memberCards.optJSONObject(i);
				list.put(new JSONObject().put("id", card.optLong("id")).put("pic", card.optString("pic"))
						.put("descUrl", card.optString("descUrl")));
			}
			return new JSONObject().put("list", list);
		});

		// 请求本月时记下今天的签到（每天一次）；只在新签到时回复 userSign
		s.on("sign", call -> {
			Account user = call.need();
			YearMonth month;
			try {
				month = YearMonth.parse(call.param.optString("yealMonth"));
			} catch (java.time.format.DateTimeParseException e) {
				throw new BackendServer.Refusal("月份格式错误");
			}
			JSONObject body = new JSONObject();
			LocalDate today = LocalDate.now();
			if (month.equals(YearMonth.from(today)) && !signed(user, today)) {
				JSONObject userSign = sign(user, today);
				user.point += signPoint;
				user.pointLog.add(new JSONObject().put("style", POINT_SING_REWARD).put("value", signPoint)
						.put("refId", userSign.optLong("id")).put("refName", today.toString()));
				if (streak(user, today) % signPrizeDays == 0) {
					JSONObject voucher = addVoucher(user, signPrize);
					userSign.put("voucher", new JSONObject().put("id", voucher.optLong("id"))
							.put("showName", voucher.optString("showName")).put("money", voucher.optString("money")));
				}
				body.put("userSign", userSign).put("user", user.toJson());
			}
			JSONArray list = new JSONArray();
			for (JSONObject item : signs(user)) {
				if (item.optString("signTime").startsWith(month.toString())) {
					list.put(new JSONObject().put("id", item.optString("id")).put("signTime", item.optString("signTime")));
				}
			}
			return body.put("list", list);
		});
	}

	private void seed(JSONObject seed) throws Exception {
		JSONArray codes = seed.optJSONArray("voucherCodes");
		for (int i = 0; i < codes.length(); i++) voucherCodes.put(codes.optJSONObject(i).optString("no"), codes.optJSONObject(i));
		signPoint = seed.optInt("signPoint", 10);
		signPrizeDays = seed.optInt("signPrizeDays", 7);
		signPrize = seed.optJSONObject("signPrize");
		JSONArray points = seed.optJSONArray("pointLog");
		for (int i = 0; i < points.length(); i++) {
			JSONObject item = points.optJSONObject(i);
			Account user = server.account(item.optString("phone"));
			if (user == null) continue;
			JSONObject log = new JSONObject(item.toString());
			log.remove("phone");
			user.pointLog.add(log);
		}
		JSONArray seedSigns = seed.optJSONArray("signs");
		for (int i = 0; i < seedSigns.length(); i++) {
			Account user = server.account(seedSigns.optJSONObject(i).optString("phone"));
			JSONArray daysAgo = seedSigns.optJSONObject(i).optJSONArray("daysAgo");
			if (user == null) continue;
			for (int j = daysAgo.length() - 1; j >= 0; j--) {
				LocalDate day = LocalDate.now().minusDays(daysAgo.optInt(j));
				JSONObject userSign = sign(user, day);
				user.pointLog.add(new JSONObject().put("style", POINT_SING_REWARD).put("value", signPoint)
						.put("refId", userSign.optLong("id")).put("refName", day.toString()));
			}
		}
		JSONArray cards = seed.optJSONArray("mindCards");
		for (int i = 0; i < cards.length(); i++) mindCards.add(cards.optJSONObject(i));
		JSONArray orders = seed.optJSONArray("mindCardOrders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject item = orders.optJSONObject(i);
			for (JSONObject card : mindCards) {
				if (card.optLong("id") != item.optLong("mindCardId")) continue;
				MindCardOrder order = order(card, server.account(item.optString("buyer")), server.account(item.optString("owner")));
				order.paid = true;
				order.isUser = item.optInt("isUser");
				order.isRefund = item.optInt("isRefund");
			}
		}
		memberCards = seed.optJSONArray("memberCards");
		JSONArray memberCardUsers = seed.optJSONArray("memberCardUsers");
		for (int i = 0; i < memberCardUsers.length(); i++) {
			Account user = server.account(memberCardUsers.optJSONObject(i).optString("phone"));
			if (user == null) continue;
			for (int j = 0; j < memberCards.length(); j++) {
				if (memberCards.optJSONObject(j).optLong("id") != memberCardUsers.optJSONObject(i).optLong("memberCardId")) continue;
				user.memberCardId = memberCards.optJSONObject(j).optLong("id");
				user.memberCardName = memberCards.optJSONObject(j).optString("name");
				user.isVip = j == 0 ? 0 : 1;// 第一张是普通会员卡，不算 VIP
			}
		}
		JSONArray dummy = seed.optJSONArray("dummyCards");
		for (int i = 0; i < dummy.length(); i++) {
			JSONObject item = dummy.optJSONObject(i);
			Account user = server.account(item.optString("phone"));
			if (user == null) continue;
			long id = server.nextId();
			dummyCards(user).add(new JSONObject().put("id", id).put("money", item.optString("money"))
					.put("name", item.optString("name")).put("des", item.optString("des"))
					.put("expiredTime", LocalDate.now().plusDays(item.optInt("days")).toString())
					.put("state", item.optInt("state")).put("isLock", item.optInt("isLock"))
					.put("shareUrl", "http://127.0.0.1/dummycard/" + id)
					.put("shareThumbImage", server.url() + "img/dummycard.jpg"));
			countDummyCards(user);
		}
	}

	/** 新的抵用券：有效期从今天算 days 天 */
	private JSONObject addVoucher(Account user, JSONObject from) throws JSONException {
		JSONObject voucher = new JSONObject().put("id", server.nextId()).put("showName", from.optString("showName"))
				.put("money", from.optString("money")).put("userMoney", from.optString("userMoney", "0"))
				.put("expiredTime", LocalDate.now().plusDays(from.optInt("days")).toString()).put("states", 0);
		user.vouchers.add(voucher);
		int n = 0;
		for (JSONObject item : user.vouchers) {
			if (item.optInt("states") == 0 && item.optString("expiredTime").compareTo(LocalDate.now().toString()) >= 0) n++;
		}
		user.voucherCount = n;
		return voucher;
	}

	private MindCardOrder order(JSONObject card, Account buyer, Account owner) {
		MindCardOrder order = new MindCardOrder();
		order.id = String.valueOf(server.nextId());
		order.orderNo = "XY" + order.id;
		order.mindCard = card;
		order.buyer = buyer;
		order.owner = owner;
		mindCardOrders.add(order);
		return order;
	}

	/** 心意卡订单，如 MindCardOrders.jsonTransform 所读；userUser 为现持有人 */
	private static JSONObject json(MindCardOrder order) throws JSONException {
		return new JSONObject().put("id", order.id).put("orderNo", order.orderNo)
				.put("price", order.mindCard.optString("price")).put("payPrice", order.mindCard.optString("payPrice"))
				.put("isUser", order.isUser).put("isRefund", order.isRefund)
				.put("mindCard", new JSONObject().put("pic", order.mindCard.optString("pic")).put("name", order.mindCard.optString("name")))
				.put("userUser", new JSONObject().put("userName", order.owner.nickName).put("phone", order.owner.phone));
	}

	/** 用户持有、已支付、未开卡也未退款的心意卡订单 */
	private MindCardOrder usable(Account user, String id) {
		for (MindCardOrder order : mindCardOrders) {
			if (order.id.equals(id) && order.paid && order.owner == user && order.isUser == 0 && order.isRefund == 0) return order;
		}
		return null;
	}

	private List<JSONObject> signs(Account user) {
		List<JSONObject> list = signs.get(user);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			signs.put(user, list);
		}
		return list;
	}

	private JSONObject sign(Account user, LocalDate day) throws JSONException {
		JSONObject userSign = new JSONObject().put("id", String.valueOf(server.nextId())).put("signTime", day.toString());
		signs(user).add(userSign);
		return userSign;
	}

	private boolean signed(Account user, LocalDate day) {
		for (JSONObject item : signs(user)) {
			if (item.optString("signTime").equals(day.toString())) return true;
		}
		return false;
	}

	/** 截至 day 的连续签到天数 */
	private int streak(Account user, LocalDate day) {
		int n = 0;
		while (signed(user, day.minusDays(n))) n++;
		return n;
	}

	private List<JSONObject> dummyCards(Account user) {
		List<JSONObject> list = dummyCards.get(user);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			dummyCards.put(user, list);
		}
		return list;
	}

	/** DummyCard.stateEnum 的序号：0 可送出, 1 已过期, 2 已领用 */
	private static int dummyState(JSONObject card) {
		if (card.optInt("state") == 2) return 2;
		return card.optString("expiredTime").compareTo(LocalDate.now().toString()) < 0 ? 1 : 0;
	}

	/** 更新用户的电子心意卡数与可送出数；有变化时为 true */
	private boolean countDummyCards(Account user) {
		int usable = 0;
		for (JSONObject card : dummyCards(user)) {
			if (dummyState(card) == 0 && card.optInt("isLock") == 0) usable++;
		}
		boolean changed = user.fetchDummyCardCount != dummyCards(user).size() || user.fetchDummyCardCanUserCount != usable;
		user.fetchDummyCardCount = dummyCards(user).size();
		user.fetchDummyCardCanUserCount = usable;
		return changed;
	}
}
