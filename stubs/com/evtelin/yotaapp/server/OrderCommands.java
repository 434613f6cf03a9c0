// Part of the backend stand-in: Orders and payment (issue 9).
package com.evtelin.yotaapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 订单、排餐计划与抵用券，规则数据来自 seed/orders.json，商品与套餐来自 CatalogCommands。
 * Account.orders 的每一项即 Orders.jsonTransformNSDictionary 所读的订单，另有 addressId, productsId,
 * productPlanId, mealTimeArray, special, time, createMillis；second 在回复时由 createMillis 算出。
 * Account.vouchers 的每一项：{id, showName, money, userMoney, expiredTime "yyyy-MM-dd",
 * states (Voucher.statesEnum：0 可用, 1 已过期, 2 已使用)}。
 * 订单支付后（余额付清或 PayService 通知 onPaid）每一餐加入 Account.userMeals（形状见 MealCommands）。
 */
public class OrderCommands {

	private static final String[] WEEK = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	/** 排餐页三列与其 mealStyle */
	private static final String[] COLUMN = { "breakfast", "lunch", "dinner" };
	private static final int[] COLUMN_STYLE = { 2, 0, 1 };
	/** Orders.paymethodEnum 的序号 */
	private static final int ALIPAY = 1, USER_MONEY_PAY = 3, WEIXIN_PAY = 6;
	/** PointValue.styleEnum 的序号 */
	private static final int POINT_ORDERS_SUBMIT = 14, POINT_ORDERS_CANNEL = 15;

	/** 未支付订单保留的秒数 */
	int paySeconds;
	BigDecimal deliveryFee;
	/** 商品金额满此数免配送费 */
	BigDecimal freeDeliveryFrom;
	int pointsPerYuan;
	/** 最早开始日期为今天之后的天数 */
	int startDays;
	/** 排满套餐后排餐页多显示的天数 */
	int moreDays;
	/** 节假日 "MM-dd"：不配送 */
	final List<String> holidays = new ArrayList<String>();
	private BackendServer server;

	void register(BackendServer s) {
		server = s;
		JSONObject seed = s.seed("orders");
		paySeconds = seed.optInt("paySeconds", 900);
		deliveryFee = new BigDecimal(seed.optString("deliveryFee", "0.00"));
		freeDeliveryFrom = new BigDecimal(seed.optString("freeDeliveryFrom", "0.00"));
		pointsPerYuan = seed.optInt("pointsPerYuan", 100);
		startDays = seed.optInt("startDays", 1);
		moreDays = seed.optInt("moreDays", 7);
		JSONArray list = seed.optJSONArray("holidays");
		for (int i = 0; i < list.length(); i++) holidays.add(list.optString(i));
		try {
			seedVouchers(s, seed.optJSONArray("vouchers"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		s.onPaid(orderNo -> {
			try {
				for (Account user : s.accounts) {
					expire(user);
					for (JSONObject order : user.orders) {
						if (order.optString("orderNo").equals(orderNo) && order.optInt("pay") == 0 && order.optInt("isClose") == 0) paid(user, order);
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});

		// 自动排餐的最早开始日期
		s.on("appointMentStartTime", call -> {
			plan(call.param.optString("productPlanId"));
			return new JSONObject().put("startTime", earliest().format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")));
		});

		// 排餐计划：从开始日期起按套餐的餐别排满 days 餐，再多显示 moreDays 天
		s.on("appointMentNew", call -> {
			JSONObject plan = plan(call.param.optString("productPlanId"));
			JSONObject product = plan.optJSONObject("product");
			if (!product.optString("id").equals(call.param.optString("productsId"))) throw new BackendServer.Refusal("套餐不存在");
			LocalDate day = date(call.param.optString("startTime"));
			boolean week = "1".equals(call.param.optString("isSupportWeek"));
			int style = plan.optInt("style");
			int days = plan.optInt("days");
			JSONArray rows = new JSONArray();
			int filled = 0;
			int more = 0;
			while (more < moreDays && rows.length() < 90) {
				JSONObject row = new JSONObject().put("date", day.toString())
						.put("shortDate", day.format(DateTimeFormatter.ofPattern("MM-dd")))
						.put("weekDay", WEEK[day.getDayOfWeek().getValue() - 1]);
				for (int c = 0; c < COLUMN.length; c++) {
					String key = COLUMN[c];
					JSONObject had = slot(call.user, day.toString(), COLUMN_STYLE[c]);
					row.put(key, had == null ? "" : had.optJSONObject("products").optString("name"));
					row.put(key + "Can", "0");
					if (COLUMN_STYLE[c] != style) continue;
					if (holidays.contains(day.format(DateTimeFormatter.ofPattern("MM-dd")))) {
						row.put(key + "Holiday", "1").put(key + "Alter", "节假日休息\r\n当天不配送");
					} else if (!week && day.getDayOfWeek().getValue() > 5) {
						row.put(key + "Alter", "周末不配送\r\n可在自动排餐中开启周末配送");
					} else if (had != null) {
						row.put(key + "Alter", "当天已排" + had.optJSONObject("products").optString("name") + "\r\n同一餐次不能重复排餐");
					} else {
						row.put(key + "Can", "1");
						if (filled < days) {
							row.put(key, product.optString("name"));
							filled++;
						}
					}
				}
				rows.put(row);
				if (filled == days) more++;
				day = day.plusDays(1);
			}
			boolean haveMeal = false;
			if (call.user != null) {
				for (JSONObject meal : call.user.userMeals) {
					if (meal.optString("mealTime").compareTo(LocalDate.now().toString()) >= 0) haveMeal = true;
				}
			}
			return new JSONObject().put("isHaveMeal", haveMeal ? 1 : 0).put("productsName", product.optString("name"))
					.put("productsPic", product.optString("weixinPic")).put("productPlanName", plan.optString("name"))
					.put("days", days).put("style", style).put("list", rows);
		});

		// 不带 paymethod 为预览；带 paymethod 下单，余额、积分、抵用券付清时直接支付
		s.on("orderSubmit", call -> submit(call.need(), call.param));

		s.on("orderlist", call -> {
			Account user = call.need();
			expire(user);
			int pay = call.param.optInt("pay");
			int page = Math.max(1, call.param.optInt("page", 1));
			int pageSize = Math.max(1, call.param.optInt("pageSize", 50));
			List<JSONObject> orders = new ArrayList<JSONObject>();
			String shareOrderNo = null;
			for (int i = user.orders.size() - 1; i >= 0; i--) {
				JSONObject order = user.orders.get(i);
				if (order.optInt("pay") == 1 && shareOrderNo == null) shareOrderNo = order.optString("orderNo");
				if (order.optInt("pay") == pay && order.optInt("isClose") == 0) orders.add(order);
			}
			JSONArray rows = new JSONArray();
			for (int i = (page - 1) * pageSize; i < orders.size() && i < page * pageSize; i++) rows.put(view(orders.get(i)));
			JSONObject body = new JSONObject().put("list", rows);
			if (shareOrderNo != null) body.put("shareOrderNo", shareOrderNo);
			return body;
		});

		s.on("order", call -> {
			Account user = call.need();
			expire(user);
			return new JSONObject().put("orders", view(find(user, call.param.optString("id"))));
		});

		s.on("ordercannel", call -> {
			Account user = call.need();
			expire(user);
			JSONObject order = find(user, call.param.optString("id"));
			if (order.optInt("pay") == 1) throw new BackendServer.Refusal("订单已支付，不能取消");
			if (order.optInt("isClose") == 1) throw new BackendServer.Refusal("订单已关闭");
			close(user, order);
			return new JSONObject().put("user", user.toJson());
		});
	}

	/** 订单确认：预览或下单（orderSubmit 的参数） */
	public JSONObject submit(Account user, JSONObject param) throws Exception {
		expire(user);
		JSONObject plan = plan(param.optString("productPlanId"));
		JSONObject product = plan.optJSONObject("product");
		if (!product.optString("id").equals(param.optString("productsId"))) throw new BackendServer.Refusal("套餐不存在");
		int days = plan.optInt("days");
		int style = plan.optInt("style");
		JSONArray mealTimeArray = new JSONArray(param.optString("mealTimeArray", "[]"));
		if (mealTimeArray.length() > days) throw new BackendServer.Refusal("排餐数超过套餐餐数");
		for (int i = 0; i < mealTimeArray.length(); i++) {
			if (date(mealTimeArray.optString(i)).isBefore(earliest())) throw new BackendServer.Refusal("排餐日期不正确");
		}
		BigDecimal unitPrice = new BigDecimal(plan.optString("unitPrice"));
		BigDecimal goods = unitPrice.multiply(new BigDecimal(days));
		BigDecimal fee = goods.compareTo(freeDeliveryFrom) >= 0 ? BigDecimal.ZERO : deliveryFee;
		BigDecimal tocalPrice = goods.add(fee);
		BigDecimal left = tocalPrice;

		JSONObject voucher = null;
		String voucherId = param.optString("voucherId", "-1");
		if (!"-1".equals(voucherId) && !"0".equals(voucherId)) {
			for (JSONObject item : usable(user, goods)) {
				if (item.optString("id").equals(voucherId)) voucher = item;
			}
			if (voucher == null) throw new BackendServer.Refusal("该抵用券不可用");
		}
		BigDecimal uservoucher = voucher == null ? BigDecimal.ZERO : new BigDecimal(voucher.optString("money")).min(left);
		left = left.subtract(uservoucher);

		int point = number(param.optString("point", "0"), "积分").intValue();
		if (point != 0 && voucher != null) throw new BackendServer.Refusal("抵用券与积分不能叠加使用");
		if (point < 0 || point % pointsPerYuan != 0) throw new BackendServer.Refusal("积分须为" + pointsPerYuan + "的整数倍");
		if (point > user.point) throw new BackendServer.Refusal("可用积分不足");
		BigDecimal userpoint = new BigDecimal(point / pointsPerYuan);
		if (userpoint.compareTo(left) > 0) throw new BackendServer.Refusal("积分抵扣不能超过订单金额");
		left = left.subtract(userpoint);

		BigDecimal money = number(param.optString("money", "0"), "余额");
		if (money.signum() < 0) throw new BackendServer.Refusal("余额金额不正确");
		if (money.compareTo(user.money) > 0) throw new BackendServer.Refusal("可用余额不足");
		BigDecimal usemoney = money.min(left);
		left = left.subtract(usemoney);

		JSONArray times = server.mealArea.times[style];
		String time = param.optString("time");
		boolean known = false;
		for (int i = 0; i < times.length(); i++) {
			if (times.optString(i).equals(time)) known = true;
		}
		if (!known) time = times.optString(0);

		JSONObject body = new JSONObject().put("productName", product.optString("name"))
				.put("productPlanName", plan.optString("name")).put("unitPrice", money(unitPrice))
				.put("days", String.valueOf(days)).put("deliveryFee", money(fee)).put("uservoucher", money(uservoucher))
				.put("userpoint", money(userpoint)).put("usemoney", money(usemoney)).put("payPrice", money(left))
				.put("time", time).put("timeArray", times).put("pay", "0");
		if (param.has("paymethod")) {
			int paymethod = param.optInt("paymethod", -1);
			if (paymethod != ALIPAY && paymethod != WEIXIN_PAY) throw new BackendServer.Refusal("不支持的支付方式");
			JSONObject address = null;
			for (JSONObject item : user.addresses) {
				if (item.optString("id").equals(param.optString("addressId"))) address = item;
			}
			if (address == null) throw new BackendServer.Refusal("请选择收货地址");
			long id = server.nextId();
			String orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date()) + id;
			JSONObject products = new JSONObject().put("id", product.optLong("id")).put("name", product.optString("name"))
					.put("aliasName", product.optString("aliasName")).put("weixinPic", product.optString("weixinPic"));
			JSONObject order = new JSONObject().put("id", id).put("orderNo", orderNo).put("paymethod", paymethod)
					.put("point", point).put("usemoney", money(usemoney)).put("tocalPrice", money(tocalPrice))
					.put("price", money(left)).put("deliveryFee", money(fee)).put("check", 0).put("pay", 0).put("isClose", 0)
					.put("addressId", address.optString("id")).put("userName", address.optString("userName"))
					.put("phone", address.optString("phone")).put("addressLib", address.optString("addressLib"))
					.put("address", address.optString("address")).put("productsId", product.optLong("id"))
					.put("productPlanId", plan.optLong("id")).put("mealTimeArray", mealTimeArray)
					.put("special", param.optString("special")).put("time", time).put("createMillis", System.currentTimeMillis())
					.put("ordersProductList", new JSONArray().put(new JSONObject().put("products", products)
							.put("price", money(unitPrice)).put("mealStyle", style).put("balance", String.valueOf(days))));
			if (voucher != null) {
				order.put("voucherId", voucher.optLong("id")).put("voucherStyle", new JSONObject()
						.put("showName", voucher.optString("showName")).put("money", money(uservoucher)));
				voucher.put("states", 2);
			}
			user.orders.add(order);
			if (point > 0) {
				user.point -= point;
				user.pointLog.add(new JSONObject().put("style", POINT_ORDERS_SUBMIT).put("value", -point).put("refId", id).put("refName", orderNo));
			}
			if (usemoney.signum() > 0) {
				user.money = user.money.subtract(usemoney);
				user.moneyLog.add(log("-" + money(usemoney), "订单支付 " + orderNo));
			}
			if (left.signum() == 0) {
				order.put("paymethod", USER_MONEY_PAY);
				paid(user, order);
			}
			countVouchers(user);
			body.put("orderNo", orderNo).put("orderId", String.valueOf(id)).put("pay", String.valueOf(order.optInt("pay")));
		}
		JSONArray voucherList = new JSONArray();
		for (JSONObject item : usable(user, goods)) voucherList.put(item);
		return body.put("user", user.toJson().put("voucherList", voucherList));
	}

	/** 种子里的抵用券：days 为相对今天的有效天数，负数为已过期 */
	private void seedVouchers(BackendServer s, JSONArray list) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			Account user = s.account(item.optString("phone"));
			if (user == null) continue;
			LocalDate expired = LocalDate.now().plusDays(item.optInt("days"));
			user.vouchers.add(new JSONObject().put("id", s.nextId()).put("showName", item.optString("showName"))
					.put("money", item.optString("money")).put("userMoney", item.optString("userMoney"))
					.put("expiredTime", expired.toString()).put("states", expired.isBefore(LocalDate.now()) ? 1 : 0));
			countVouchers(user);
		}
	}

	/** 商品金额满足条件、未过期的可用抵用券 */
	private List<JSONObject> usable(Account user, BigDecimal goods) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject voucher : user.vouchers) {
			if (voucher.optInt("states") != 0 || voucher.optString("expiredTime").compareTo(LocalDate.now().toString()) < 0) continue;
			if (new BigDecimal(voucher.optString("userMoney", "0")).compareTo(goods) <= 0) list.add(voucher);
		}
		return list;
	}

	/** 可用抵用券数 */
	private static void countVouchers(Account user) {
		int n = 0;
		for (JSONObject voucher : user.vouchers) {
			if (voucher.optInt("states") == 0 && voucher.optString("expiredTime").compareTo(LocalDate.now().toString()) >= 0) n++;
		}
		user.voucherCount = n;
	}

	/** 付款：标为已支付，订单的每一餐加入余餐，已排的带上排餐日与配送地址 */
	private void paid(Account user, JSONObject order) throws Exception {
		order.put("pay", 1);
		JSONObject item = order.optJSONArray("ordersProductList").optJSONObject(0);
		JSONArray mealTimeArray = order.optJSONArray("mealTimeArray");
		for (int i = 0; i < Integer.parseInt(item.optString("balance")); i++) {
			JSONObject meal = MealCommands.meal(server, item.optJSONObject("products"), item.optInt("mealStyle")).put("ordersId", order.optLong("id"));
			if (i < mealTimeArray.length()) {
				meal.put("mealTime", mealTimeArray.optString(i)).put("addressId", order.optLong("addressId"))
						.put("userName", order.optString("userName")).put("phone", order.optString("phone"))
						.put("addressLib", order.optString("addressLib")).put("address", order.optString("address"))
						.put("time", order.optString("time")).put("special", order.optString("special"));
			}
			user.userMeals.add(meal);
		}
		MealCommands.recount(user);
	}

	/** 关闭未支付订单并退回积分、余额与抵用券 */
	private void close(Account user, JSONObject order) throws Exception {
		order.put("isClose", 1);
		int point = order.optInt("point");
		if (point > 0) {
			user.point += point;
			user.pointLog.add(new JSONObject().put("style", POINT_ORDERS_CANNEL).put("value", point)
					.put("refId", order.optLong("id")).put("refName", order.optString("orderNo")));
		}
		BigDecimal usemoney = new BigDecimal(order.optString("usemoney"));
		if (usemoney.signum() > 0) {
			user.money = user.money.add(usemoney);
			user.moneyLog.add(log(money(usemoney), "取消订单退款 " + order.optString("orderNo")));
		}
		for (JSONObject voucher : user.vouchers) {
			if (order.has("voucherId") && voucher.optLong("id") == order.optLong("voucherId")) voucher.put("states", 0);
		}
		countVouchers(user);
	}

	/** 超过付款时限的未支付订单自动关闭 */
	private void expire(Account user) throws Exception {
		for (JSONObject order : user.orders) {
			if (order.optInt("pay") == 0 && order.optInt("isClose") == 0 && second(order) <= 0) close(user, order);
		}
	}

	private int second(JSONObject order) {
		return (int) (paySeconds - (System.currentTimeMillis() - order.optLong("createMillis")) / 1000);
	}

	/** 回复用的订单：未支付且未关闭的带剩余秒数 */
	private JSONObject view(JSONObject order) throws Exception {
		boolean open = order.optInt("pay") == 0 && order.optInt("isClose") == 0;
		return new JSONObject(order.toString()).put("second", open ? second(order) : 0);
	}

	private static JSONObject find(Account user, String id) throws BackendServer.Refusal {
		for (JSONObject order : user.orders) {
			if (order.optString("id").equals(id)) return order;
		}
		throw new BackendServer.Refusal("订单不存在");
	}

	/** 套餐（带 product）：在目录的商品里找 */
	private JSONObject plan(String id) throws Exception {
		for (JSONObject product : server.catalogArea.products.values()) {
			JSONArray plans = product.optJSONArray("plans");
			for (int i = 0; plans != null && i < plans.length(); i++) {
				if (plans.optJSONObject(i).optString("id").equals(id)) {
					return new JSONObject(plans.optJSONObject(i).toString()).put("product", product);
				}
			}
		}
		throw new BackendServer.Refusal("套餐不存在");
	}

	/** 用户在这一天这一餐别已排的餐 */
	private static JSONObject slot(Account user, String date, int style) {
		if (user == null) return null;
		for (JSONObject meal : user.userMeals) {
			if (meal.optString("mealTime").equals(date) && meal.optInt("mealStyle") == style) return meal;
		}
		return null;
	}

	private LocalDate earliest() {
		return LocalDate.now().plusDays(startDays);
	}

	private static LocalDate date(String text) throws BackendServer.Refusal {
		try {
			return LocalDate.parse(text);
		} catch (DateTimeParseException e) {
			throw new BackendServer.Refusal("日期不正确");
		}
	}

	private static BigDecimal number(String text, String name) throws BackendServer.Refusal {
		try {
			return new BigDecimal(text.trim().length() == 0 ? "0" : text.trim());
		} catch (NumberFormatException e) {
			throw new BackendServer.Refusal(name + "填写不正确");
		}
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	private static JSONObject log(String money, String demo) throws Exception {
		return new JSONObject().put("money", money).put("demo", demo)
				.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}
}
