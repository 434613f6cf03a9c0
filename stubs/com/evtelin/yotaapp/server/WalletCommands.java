// Part of the backend stand-in: Wallet and invoices (issue 12).
package com.evtelin.yotaapp.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 余额明细、充值卡兑换（每张卡只能用一次）、在线充值订单，以及已支付订单的开票。
 * 在线充值订单与开票邮费在 PayService 报告已支付（onPaid）时才到帐或生效。
 */
public class WalletCommands {

	/** 可开票订单的类型：订餐订单 */
	static final String ORDERS_STYLE = "0";
	static final String ORDERS_STYLE_DESC = "订餐";

	/** 一个在线充值订单：为谁充值、到帐金额、是否已支付 */
	static class RechargeOrder {
		Account account;
		BigDecimal price;
		boolean paid;
	}

	/** 充值卡：cardNumber, cardPwd, money；兑换后 used=true */
	final List<JSONObject> cards = new ArrayList<JSONObject>();
	/** 在线充值套餐：id, payPrice（支付）, price（到帐）, discountPrice（优惠） */
	JSONArray onlineRecharge;
	/** 在线充值订单，按订单号 */
	final Map<String, RechargeOrder> rechargeOrders = new HashMap<String, RechargeOrder>();
	/** 每个用户提交的发票（pay 为 "1" 时邮费已付或免邮） */
	final Map<Account, List<JSONObject>> invoices = new HashMap<Account, List<JSONObject>>();
	/** 满此金额免开票邮费 */
	BigDecimal invoiceFreeFrom;
	BigDecimal invoiceFee;
	private BackendServer server;

	void register(final BackendServer s) {
		server = s;
		JSONObject seed = s.seed("wallet");
		JSONArray seedCards = seed.optJSONArray("rechargeCards");
		for (int i = 0; i < seedCards.length(); i++) cards.add(seedCards.optJSONObject(i));
		onlineRecharge = seed.optJSONArray("onlineRecharge");
		invoiceFreeFrom = new BigDecimal(seed.optString("invoiceFreeFrom"));
		invoiceFee = new BigDecimal(seed.optString("invoiceFee"));

		s.on("moneyDetailedList", call -> {
			Account user = call.need();
			JSONArray rows = new JSONArray();
			for (int i = user.moneyLog.size() - 1; i >= 0; i--) rows.put(user.moneyLog.get(i));
			return new JSONObject().put("list", rows).put("user", user.toJson());
		});

		s.on("moneyRecharge", call -> {
			Account user = call.need();
			Account target = phone(s, call, user);
			JSONObject card = null;
			for (JSONObject item : cards) {
				if (item.optString("cardNumber").equals(call.param.optString("cardNumber").trim())
						&& item.optString("cardPwd").equals(call.param.optString("cardPwd").trim())) card = item;
			}
			if (card == null) throw new BackendServer.Refusal("充值卡卡号或密码错误");
			if (card.optBoolean("used")) throw new BackendServer.Refusal("该充值卡已使用");
			card.put("used", true);
			BigDecimal money = new BigDecimal(card.optString("money"));
			credit(target, money, "充值卡充值 " + card.optString("cardNumber"));
			JSONObject body = new JSONObject();
			if (target == user) return body.put("message", "充值成功，" + money(money) + "元已充值到帐户余额").put("user", user.toJson());
			return body.put("message", "充值成功，" + money(money) + "元已充值到 " + target.phone + " 帐户余额");
		});

		s.on("onlineRechargeList", call -> {
			call.need();
			return new JSONObject().put("list", onlineRecharge);
		});

		// paymethod: BaseActivity.PaymethodEnum 的序号 {weixinPay, alipayPay}
		s.on("rechargeOrdersCreate", call -> {
			Account user = call.need();
			JSONObject item = null;
			for (int i = 0; i < onlineRecharge.length(); i++) {
				if (onlineRecharge.optJSONObject(i).optString("id").equals(call.param.optString("id"))) item = onlineRecharge.optJSONObject(i);
			}
			if (item == null) throw new BackendServer.Refusal("请选择充值金额");
			String paymethod = call.param.optString("paymethod");
			if (!"0".equals(paymethod) && !"1".equals(paymethod)) throw new BackendServer.Refusal("不支持的支付方式");
			RechargeOrder order = new RechargeOrder();
			order.account = phone(s, call, user);
			order.price = new BigDecimal(item.optString("price"));
			String orderNo = "CZ" + s.nextId();
			rechargeOrders.put(orderNo, order);
			return new JSONObject().put("rechargeOrders", new JSONObject().put("orderNo", orderNo)
					.put("price", money(order.price)).put("payPrice", item.optString("payPrice")));
		});

		s.on("invoiceDrawBillOrdersList", call -> {
			Account user = call.need();
			JSONArray rows = new JSONArray();
			for (JSONObject order : invoiceable(user)) rows.put(row(order));
			return new JSONObject().put("list", rows);
		});

		s.on("invoiceLastRecord", call -> {
			List<JSONObject> list = invoices(call.need());
			JSONObject body = new JSONObject();
			if (list.isEmpty()) return body;
			JSONObject last = list.get(list.size() - 1);
			JSONObject invoice = new JSONObject();
			for (String key : new String[]{"style", "userName", "userPhone", "userAddress", "companyName", "companyTax"}) {
				invoice.put(key, last.optString(key));
			}
			return body.put("invoice", invoice);
		});

		s.on("invoiceSubmit", call -> {
			JSONObject invoice = submit(call.need(), call.param);
			JSONObject reply = new JSONObject().put("id", invoice.optString("id")).put("pay", invoice.optString("pay"))
					.put("price", invoice.optString("price"));
			if (invoice.has("orderNo")) reply.put("orderNo", invoice.optString("orderNo")).put("fee", invoice.optString("fee"));
			return new JSONObject().put("invoice", reply);
		});

		s.on("invoiceHistoryList", call -> {
			List<JSONObject> list = invoices(call.need());
			JSONArray rows = new JSONArray();
			for (int i = list.size() - 1; i >= 0; i--) {
				JSONObject invoice = list.get(i);
				if (!"1".equals(invoice.optString("pay"))) continue;
				rows.put(new JSONObject().put("id", invoice.optString("id")).put("createTime", invoice.optString("createTime"))
						.put("price", invoice.optString("price")).put("state", invoice.optInt("state")));
			}
			return new JSONObject().put("list", rows);
		});

		s.on("invoiceDetailed", call -> {
			for (JSONObject invoice : invoices(call.need())) {
				if ("1".equals(invoice.optString("pay")) && invoice.optString("id").equals(call.param.optString("id"))) {
					return new JSONObject().put("invoice", invoice);
				}
			}
			throw new BackendServer.Refusal("发票不存在");
		});

		s.onPaid(orderNo -> {
			try {
				RechargeOrder order = rechargeOrders.get(orderNo);
				if (order != null && !order.paid) {
					order.paid = true;
					credit(order.account, order.price, "在线充值 " + orderNo);
				}
				for (List<JSONObject> list : invoices.values()) {
					for (JSONObject invoice : list) {
						if (orderNo.equals(invoice.optString("orderNo"))) invoice.put("pay", "1");
					}
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** 提交发票（invoiceSubmit 的参数），返回存下的发票；不满免邮金额时带邮费订单号，pay 为 "0" 直到付款 */
	public JSONObject submit(Account user, JSONObject p) throws Exception {
		String style = p.optString("style");
		if (!"0".equals(style) && !"1".equals(style)) throw new BackendServer.Refusal("请选择发票类型");
		if ("1".equals(style) && p.optString("companyName").trim().isEmpty()) throw new BackendServer.Refusal("请填写发票抬头");
		if ("1".equals(style) && p.optString("companyTax").trim().isEmpty()) throw new BackendServer.Refusal("请填写纳税人识别号");
		if (p.optString("userName").trim().isEmpty()) throw new BackendServer.Refusal("请填写收件人");
		if (p.optString("userPhone").trim().isEmpty()) throw new BackendServer.Refusal("请填写联系电话");
		if (p.optString("userAddress").trim().isEmpty()) throw new BackendServer.Refusal("请填写地址");
		JSONArray items = p.optJSONArray("items");
		if (items == null || items.length() == 0) throw new BackendServer.Refusal("请选择需要开票的订单");
		List<JSONObject> open = invoiceable(user);
		JSONArray rows = new JSONArray();
		BigDecimal price = BigDecimal.ZERO;
		for (int i = 0; i < items.length(); i++) {
			JSONObject order = null;
			for (JSONObject item : open) {
				if ((item.optString("id") + "-" + ORDERS_STYLE).equals(items.optString(i))) order = item;
			}
			if (order == null) throw new BackendServer.Refusal("订单不能开票");
			open.remove(order);
			JSONObject row = row(order);
			rows.put(row);
			price = price.add(new BigDecimal(row.optString("price")));
		}
		JSONObject invoice = new JSONObject().put("id", String.valueOf(server.nextId())).put("style", style).put("state", 0)
				.put("createTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).put("price", money(price))
				.put("userName", p.optString("userName").trim()).put("userPhone", p.optString("userPhone").trim())
				.put("userAddress", p.optString("userAddress").trim()).put("companyName", p.optString("companyName").trim())
				.put("companyTax", p.optString("companyTax").trim()).put("list", rows);
		if (price.compareTo(invoiceFreeFrom) >= 0) {
			invoice.put("pay", "1");
		} else {
			invoice.put("pay", "0").put("orderNo", "FP" + server.nextId()).put("fee", money(invoiceFee));
		}
		invoices(user).add(invoice);
		return invoice;
	}

	/** 充值到的帐户：带 phone 时为该手机号的帐户，否则为当前用户 */
	private static Account phone(BackendServer s, BackendServer.Call call, Account user) throws BackendServer.Refusal {
		if (!call.param.has("phone")) return user;
		Account target = s.account(call.param.optString("phone").trim());
		if (target == null) throw new BackendServer.Refusal("该手机号尚未注册");
		return target;
	}

	/** 余额增加并记入明细 */
	static void credit(Account account, BigDecimal money, String demo) throws JSONException {
		account.money = account.money.add(money);
		account.moneyLog.add(new JSONObject().put("money", money(money)).put("demo", demo)
				.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
	}

	public List<JSONObject> invoices(Account user) {
		List<JSONObject> list = invoices.get(user);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			invoices.put(user, list);
		}
		return list;
	}

	/** 已支付、未关闭且不在已生效发票里的订单，新的在前 */
	private List<JSONObject> invoiceable(Account user) {
		List<String> done = new ArrayList<String>();
		for (JSONObject invoice : invoices(user)) {
			if (!"1".equals(invoice.optString("pay"))) continue;
			JSONArray rows = invoice.optJSONArray("list");
			for (int i = 0; i < rows.length(); i++) done.add(rows.optJSONObject(i).optString("id"));
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = user.orders.size() - 1; i >= 0; i--) {
			JSONObject order = user.orders.get(i);
			if (order.optInt("pay") == 1 && order.optInt("isClose") == 0 && !done.contains(order.optString("id"))) list.add(order);
		}
		return list;
	}

	/** 开票的订单行：实付金额为在线支付与余额支付之和 */
	private static JSONObject row(JSONObject order) throws JSONException {
		BigDecimal price = new BigDecimal(order.optString("price", "0")).add(new BigDecimal(order.optString("usemoney", "0")));
		JSONObject row = new JSONObject().put("id", order.optString("id")).put("orderNo", order.optString("orderNo"))
				.put("style", ORDERS_STYLE).put("styleDesc", ORDERS_STYLE_DESC).put("price", money(price));
		if (order.has("createMillis")) {
			row.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(order.optLong("createMillis"))));
		}
		return row;
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
