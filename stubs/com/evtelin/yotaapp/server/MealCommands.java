// Part of the backend stand-in: Meal scheduling, calendar and weight (issue 11).
package com.evtelin.yotaapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 排餐。Account.userMeals 的每一项是用户买到的一餐：
 * {id, ordersId (可无), products{id, name, aliasName}, mealStyle (0 午餐, 1 晚餐, 2 早餐),
 * mealTime ("yyyy-MM-dd"，未排时没有), addressId, userName, phone, addressLib, address, time, special}。
 * 没有 mealTime 的是余餐；Account.haveBalanceCount 为余餐数（见 recount）。
 */
public class MealCommands {

	private static final String[] WEEK = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private static final int[] ROW = { 2, 0, 1 };

	/** 餐别名称与配送时间，下标为 mealStyle */
	final String[] kinds = new String[3];
	final JSONArray[] times = new JSONArray[3];
	/** 排餐页显示的天数（从今天起） */
	int days;
	/** 每个用户每个时段（"yyyy-MM-dd_style"）的变更记录 */
	final Map<Long, Map<String, List<String>>> changes = new HashMap<Long, Map<String, List<String>>>();
	/** 每个用户每天的体重 */
	final Map<Long, Map<String, String>> weights = new HashMap<Long, Map<String, String>>();

	void register(BackendServer s) {
		JSONObject seed = s.seed("meals");
		days = seed.optInt("days", 14);
		JSONArray list = seed.optJSONArray("kinds");
		for (int i = 0; i < list.length(); i++) {
			JSONObject kind = list.optJSONObject(i);
			kinds[kind.optInt("style")] = kind.optString("name");
			times[kind.optInt("style")] = kind.optJSONArray("times");
		}
		list = seed.optJSONArray("meals");
		try {
			seedMeals(s, list);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		// 排餐计划：从今天起每天三餐的已排套餐
		s.on("appointmentReservation", call -> {
			Account user = call.need();
			JSONArray rows = new JSONArray();
			LocalDate day = LocalDate.now();
			for (int i = 0; i < days; i++, day = day.plusDays(1)) {
				JSONObject row = row(day);
				for (int style : ROW) {
					String text = summary(slot(user, day.toString(), style), "\n");
					row.put(key(style) + "Alter", text.length() == 0 ? "未预约" : text);
				}
				rows.put(row);
			}
			String balanceNew = String.format("共 %d 餐（早餐 %d，午餐 %d，晚餐 %d）", balance(user, -1).size(),
					balance(user, 2).size(), balance(user, 0).size(), balance(user, 1).size());
			return new JSONObject().put("balanceNew", balanceNew).put("list", rows);
		});

		// 预约一餐
		s.on("mealplansubmit", call -> {
			Account user = call.need();
			String date = date(call.param.optString("mealTime"));
			int style = style(call.param.optString("style"));
			editable(date);
			JSONObject address = address(user, call.param.optString("addressId"));
			JSONObject meal = null;
			for (JSONObject m : balance(user, style)) {
				if (m.optJSONObject("products").optString("id").equals(call.param.optString("productId"))) meal = m;
			}
			if (meal == null) throw new BackendServer.Refusal("该套餐没有余餐了");
			meal.put("mealTime", date);
			deliver(meal, address, call.param.optString("time"), call.param.optString("special"));
			change(user, date, style, "预约 " + alias(meal) + "×1");
			recount(user);
			return new JSONObject().put("user", user.toJson());
		});

		// 更改一餐的配送地址和时间
		s.on("usermealAddressChange", call -> {
			Account user = call.need();
			JSONObject meal = booked(user, call.param.optString("id"));
			editable(meal.optString("mealTime"));
			JSONObject address = address(user, call.param.optString("addressId"));
			String time = call.param.optString("time").trim();
			if (!address.optString("id").equals(meal.optString("addressId"))) {
				change(user, meal.optString("mealTime"), meal.optInt("mealStyle"), "更改配送地址为 " + address.optString("address"));
			}
			if (time.length() > 0 && !time.equals(meal.optString("time"))) {
				change(user, meal.optString("mealTime"), meal.optInt("mealStyle"), "更改配送时间为 " + time);
			}
			deliver(meal, address, time.length() > 0 ? time : meal.optString("time"), meal.optString("special"));
			return new JSONObject();
		});

		// 取消一餐，回到余餐
		s.on("usermealCannel", call -> {
			Account user = call.need();
			JSONObject meal = booked(user, call.param.optString("id"));
			editable(meal.optString("mealTime"));
			change(user, meal.optString("mealTime"), meal.optInt("mealStyle"), "取消预约 " + alias(meal) + "×1");
			meal.remove("mealTime");
			recount(user);
			return new JSONObject().put("user", user.toJson());
		});

		// 历史排餐：一个月里有排餐或变更的日子
		s.on("historyAppointmentReservation", call -> {
			Account user = call.need();
			YearMonth month = month(call.param.optString("yearMonth"));
			JSONArray rows = new JSONArray();
			for (LocalDate day = month.atDay(1); !day.isAfter(month.atEndOfMonth()); day = day.plusDays(1)) {
				JSONObject row = row(day);
				boolean any = false;
				for (int style : ROW) {
					String text = summary(slot(user, day.toString(), style), "\n");
					List<String> lines = log(user, day.toString(), style);
					if (text.length() == 0 && lines.size() > 0) text = "已取消";
					row.put(key(style), text);
					row.put(key(style) + "Alter", String.join("\r\n", lines));
					any = any || text.length() > 0;
				}
				if (any) rows.put(row);
			}
			return new JSONObject().put("list", rows);
		});

		// 未排套餐：每个套餐的余餐数
		s.on("balanceUserMeal", call -> {
			Account user = call.need();
			Map<String, JSONObject> map = new LinkedHashMap<String, JSONObject>();
			for (JSONObject meal : balance(user, -1)) {
				JSONObject products = meal.optJSONObject("products");
				JSONObject item = map.get(products.optString("id"));
				if (item == null) {
					item = new JSONObject().put("products", products).put("haveBalance", 0).put("support", "");
					map.put(products.optString("id"), item);
				}
				item.put("haveBalance", item.optInt("haveBalance") + 1);
				String kind = kinds[meal.optInt("mealStyle")];
				String support = item.optString("support");
				if (!support.contains(kind)) item.put("support", support.length() == 0 ? "可排" + kind : support + "、" + kind);
			}
			JSONObject dataMap = new JSONObject();
			for (Map.Entry<String, JSONObject> entry : map.entrySet()) dataMap.put(entry.getKey(), entry.getValue());
			return new JSONObject().put("dataMap", dataMap);
		});

		// 一个时段的套餐和份数
		s.on("appointmentMultipleForUserMeal", call -> {
			Account user = call.need();
			String date = date(call.param.optString("mealTime"));
			int style = style(call.param.optString("mealStyle"));
			List<JSONObject> slot = slot(user, date, style);
			JSONArray rows = new JSONArray();
			for (JSONObject products : products(slot, balance(user, style))) {
				String id = products.optString("id");
				int booked = count(slot, id);
				rows.put(new JSONObject().put("productsId", products.optLong("id"))
						.put("productsAliasName", products.optString("aliasName")).put("productsName", products.optString("name"))
						.put("tocalUserMealCount", booked + count(balance(user, style), id)).put("userMealCount", booked));
			}
			JSONObject userMeal = new JSONObject();
			if (slot.size() > 0) {
				JSONObject meal = slot.get(0);
				String[] keys = { "userName", "phone", "addressLib", "address", "special", "time" };
				userMeal.put("id", meal.optLong("id")).put("addressId", meal.optLong("addressId", -1));
				for (String k : keys) userMeal.put(k, meal.optString(k));
			}
			return new JSONObject().put("list", rows).put("canOperate", date.compareTo(LocalDate.now().toString()) > 0 ? 1 : 0)
					.put("breakfastBalanceCount", balance(user, 2).size()).put("lunchBalanceCount", balance(user, 0).size())
					.put("dinnerBalanceCount", balance(user, 1).size()).put("timeArray", times[style]).put("userMeal", userMeal);
		});

		// 保存一个时段的套餐和份数；空列表取消全部
		s.on("appointmentMultipleForUserMealSubmit", call -> {
			Account user = call.need();
			String date = date(call.param.optString("mealTime"));
			int style = style(call.param.optString("mealStyle"));
			editable(date);
			JSONArray array = call.param.optJSONArray("multiple_appointmentArray");
			Map<String, Integer> want = new LinkedHashMap<String, Integer>();
			for (int i = 0; array != null && i < array.length(); i++) {
				String[] item = array.optString(i).split("-");
				if (item.length != 2 || !item[1].matches("\\d+")) throw new BackendServer.Refusal("套餐份数错误");
				want.put(item[0], Integer.parseInt(item[1]));
			}
			List<JSONObject> slot = slot(user, date, style);
			String time = call.param.optString("time").trim();
			JSONObject address = null;
			if (want.size() > 0) {
				address = address(user, call.param.optString("addressId"));
				if (time.length() == 0) throw new BackendServer.Refusal("请选择送餐时段");
				for (Map.Entry<String, Integer> entry : want.entrySet()) {
					if (entry.getValue() > count(slot, entry.getKey()) + count(balance(user, style), entry.getKey()))
						throw new BackendServer.Refusal("余餐不足");
				}
			}
			String before = summary(slot, "、");
			String beforeTime = slot.size() > 0 ? slot.get(0).optString("time") : "";
			String beforeAddress = slot.size() > 0 ? slot.get(0).optString("addressId") : "";
			for (JSONObject meal : slot) {
				String id = meal.optJSONObject("products").optString("id");
				Integer n = want.get(id);
				if (n != null && n > 0) want.put(id, n - 1);
				else meal.remove("mealTime");
			}
			for (Map.Entry<String, Integer> entry : want.entrySet()) {
				for (JSONObject meal : balance(user, style)) {
					if (entry.getValue() > 0 && meal.optJSONObject("products").optString("id").equals(entry.getKey())) {
						meal.put("mealTime", date);
						entry.setValue(entry.getValue() - 1);
					}
				}
			}
			slot = slot(user, date, style);
			for (JSONObject meal : slot) deliver(meal, address, time, call.param.optString("special"));
			String after = summary(slot, "、");
			if (after.length() == 0) {
				if (before.length() > 0) change(user, date, style, "取消预约");
			} else if (before.length() == 0) {
				change(user, date, style, "预约 " + after + "，" + time);
			} else {
				if (!after.equals(before)) change(user, date, style, "修改为 " + after);
				if (!beforeAddress.equals(address.optString("id"))) change(user, date, style, "更改配送地址为 " + address.optString("address"));
				if (!beforeTime.equals(time)) change(user, date, style, "更改配送时间为 " + time);
			}
			recount(user);
			return new JSONObject().put("user", user.toJson());
		});

		// 日历：一个月里有排餐的日子
		s.on("reservationList", call -> {
			Account user = call.need();
			YearMonth month = month(call.param.optString("yealMonth"));
			Map<String, Integer> count = new LinkedHashMap<String, Integer>();
			for (JSONObject meal : user.userMeals) {
				String date = meal.optString("mealTime");
				if (date.startsWith(month.toString())) count.put(date, count.containsKey(date) ? count.get(date) + 1 : 1);
			}
			JSONArray rows = new JSONArray();
			for (Map.Entry<String, Integer> entry : count.entrySet()) {
				rows.put(new JSONObject().put("mealTime", entry.getKey()).put("count", String.valueOf(entry.getValue())));
			}
			return new JSONObject().put("list", rows);
		});

		// 日历：一天的排餐和体重
		s.on("mealplandate", call -> {
			Account user = call.need();
			String date = date(call.param.optString("date"));
			JSONArray rows = new JSONArray();
			for (int style : ROW) {
				String text = summary(slot(user, date, style), "、");
				if (text.length() > 0) rows.put(new JSONObject().put("productName", kinds[style] + "：" + text));
			}
			JSONObject body = new JSONObject().put("list", rows);
			String weight = weights(user).get(date);
			if (weight != null) body.put("healthyData", new JSONObject().put("weight", weight));
			return body;
		});

		// 保存一天的体重（公斤）
		s.on("healthyDateSave", call -> {
			Account user = call.need();
			String date = date(call.param.optString("date"));
			BigDecimal weight;
			try {
				weight = new BigDecimal(call.param.optString("weight").trim());
			} catch (NumberFormatException e) {
				throw new BackendServer.Refusal("请输入正确的体重");
			}
			if (weight.signum() <= 0 || weight.compareTo(new BigDecimal("500")) > 0)
				throw new BackendServer.Refusal("请输入正确的体重");
			weights(user).put(date, weight.toPlainString());
			return new JSONObject();
		});
	}

	/** 种子里的餐：productsId 为目录里的套餐，day 为相对今天的排餐日，没有 day 的是余餐 */
	private void seedMeals(BackendServer s, JSONArray list) throws Exception {
		JSONArray catalog = s.seed("catalog").optJSONArray("products");
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			Account user = s.account(item.optString("phone"));
			if (user == null) continue;
			JSONObject products = null;
			for (int n = 0; n < catalog.length(); n++) {
				JSONObject product = catalog.optJSONObject(n);
				if (product.optLong("id") == item.optLong("productsId")) products = new JSONObject().put("id", product.optLong("id"))
						.put("name", product.optString("name")).put("aliasName", product.optString("aliasName"))
						.put("weixinPic", product.optString("weixinPic"));
			}
			for (int n = 0; n < item.optInt("count"); n++) {
				JSONObject meal = meal(s, products, item.optInt("mealStyle"));
				if (item.has("day")) {
					meal.put("mealTime", LocalDate.now().plusDays(item.optInt("day")).toString());
					deliver(meal, defaultAddress(user), item.optString("time"), "");
				}
				user.userMeals.add(meal);
			}
			JSONArray lines = item.optJSONArray("changes");
			for (int n = 0; lines != null && n < lines.length(); n++) {
				log(user, LocalDate.now().plusDays(item.optInt("day")).toString(), item.optInt("mealStyle")).add(lines.optString(n));
			}
			recount(user);
		}
	}

	/** 新的一餐余餐（订单付款后由订单部分加入 Account.userMeals，随后调用 recount） */
	public static JSONObject meal(BackendServer s, JSONObject products, int mealStyle) throws Exception {
		return new JSONObject().put("id", s.nextId()).put("products", products).put("mealStyle", mealStyle);
	}

	/** haveBalanceCount = 还没排的餐数 */
	public static void recount(Account user) {
		int n = 0;
		for (JSONObject meal : user.userMeals) {
			if (meal.optString("mealTime").length() == 0) n++;
		}
		user.haveBalanceCount = n;
	}

	/** 余餐（style -1 为全部餐别） */
	private static List<JSONObject> balance(Account user, int style) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject meal : user.userMeals) {
			if (meal.optString("mealTime").length() == 0 && (style == -1 || meal.optInt("mealStyle") == style)) list.add(meal);
		}
		return list;
	}

	/** 排在一个时段的餐 */
	private static List<JSONObject> slot(Account user, String date, int style) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject meal : user.userMeals) {
			if (meal.optString("mealTime").equals(date) && meal.optInt("mealStyle") == style) list.add(meal);
		}
		return list;
	}

	/** 一组餐里出现的套餐，先 first 后 second，不重复 */
	private static List<JSONObject> products(List<JSONObject> first, List<JSONObject> second) {
		Map<String, JSONObject> map = new LinkedHashMap<String, JSONObject>();
		for (List<JSONObject> meals : java.util.Arrays.asList(first, second)) {
			for (JSONObject meal : meals) {
				JSONObject products = meal.optJSONObject("products");
				if (!map.containsKey(products.optString("id"))) map.put(products.optString("id"), products);
			}
		}
		return new ArrayList<JSONObject>(map.values());
	}

	private static int count(List<JSONObject> meals, String productsId) {
		int n = 0;
		for (JSONObject meal : meals) {
			if (meal.optJSONObject("products").optString("id").equals(productsId)) n++;
		}
		return n;
	}

	/** "轻食午餐×2" 按套餐合并，用 separator 连接 */
	private static String summary(List<JSONObject> meals, String separator) {
		StringBuilder text = new StringBuilder();
		for (JSONObject products : products(meals, new ArrayList<JSONObject>())) {
			if (text.length() > 0) text.append(separator);
			text.append(products.optString("aliasName")).append("×").append(count(meals, products.optString("id")));
		}
		return text.toString();
	}

	private static String alias(JSONObject meal) {
		return meal.optJSONObject("products").optString("aliasName");
	}

	/** 用户已排的一餐 */
	private static JSONObject booked(Account user, String id) throws BackendServer.Refusal {
		for (JSONObject meal : user.userMeals) {
			if (meal.optString("id").equals(id) && meal.optString("mealTime").length() > 0) return meal;
		}
		throw new BackendServer.Refusal("预约不存在");
	}

	/** 用户自己的地址，没有则拒绝 */
	private static JSONObject address(Account user, String id) throws BackendServer.Refusal {
		for (JSONObject address : user.addresses) {
			if (address.optString("id").equals(id)) return address;
		}
		throw new BackendServer.Refusal("请选择送餐地址");
	}

	private static JSONObject defaultAddress(Account user) {
		for (JSONObject address : user.addresses) {
			if (address.optString("id").equals(String.valueOf(user.addressId))) return address;
		}
		return null;
	}

	/** 配送信息写到这一餐上 */
	private static void deliver(JSONObject meal, JSONObject address, String time, String special) throws Exception {
		if (address != null) {
			meal.put("addressId", address.optLong("id")).put("userName", address.optString("userName"))
					.put("phone", address.optString("phone")).put("addressLib", address.optString("addressLib"))
					.put("address", address.optString("address"));
		}
		meal.put("time", time).put("special", special);
	}

	/** 今天及以前的餐不能再改 */
	private static void editable(String date) throws BackendServer.Refusal {
		if (date.compareTo(LocalDate.now().toString()) <= 0) throw new BackendServer.Refusal("该餐已不能修改");
	}

	private static String date(String text) throws BackendServer.Refusal {
		try {
			return LocalDate.parse(text).toString();
		} catch (DateTimeParseException e) {
			throw new BackendServer.Refusal("日期错误");
		}
	}

	private static YearMonth month(String text) throws BackendServer.Refusal {
		try {
			return YearMonth.parse(text);
		} catch (DateTimeParseException e) {
			throw new BackendServer.Refusal("月份错误");
		}
	}

	private static int style(String text) throws BackendServer.Refusal {
		if (!text.matches("[012]")) throw new BackendServer.Refusal("餐别错误");
		return Integer.parseInt(text);
	}

	private static String key(int style) {
		return style == 2 ? "breakfast" : style == 0 ? "lunch" : "dinner";
	}

	private static JSONObject row(LocalDate day) throws Exception {
		return new JSONObject().put("date", day.toString()).put("shortDate", day.format(DateTimeFormatter.ofPattern("MM-dd")))
				.put("weekDay", WEEK[day.getDayOfWeek().getValue() - 1]);
	}

	private List<String> log(Account user, String date, int style) {
		Map<String, List<String>> map = changes.get(user.id);
		if (map == null) changes.put(user.id, map = new HashMap<String, List<String>>());
		List<String> lines = map.get(date + "_" + style);
		if (lines == null) map.put(date + "_" + style, lines = new ArrayList<String>());
		return lines;
	}

	/** 记一条时段变更，带时间 */
	private void change(Account user, String date, int style, String text) {
		log(user, date, style).add(new SimpleDateFormat("MM-dd HH:mm").format(new Date()) + " " + text);
	}

	private Map<String, String> weights(Account user) {
		Map<String, String> map = weights.get(user.id);
		if (map == null) weights.put(user.id, map = new HashMap<String, String>());
		return map;
	}
}
