// Part of the backend stand-in: Catalogue, plans, experts and coaches (issue 8).
package com.evtelin.yotaapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 商品目录、精选方案、达人、教练与首页轮播，数据来自 seed/catalog.json。
 * 商品：id, name, aliasName, pic, weixinPic, weixinbannel, introduction, stairsPrice, pointNumbers,
 * chef{id, name, header}, plans[{id, name, style (0 午餐, 1 晚餐, 2 早餐), days（餐数）, unitPrice}]。
 */
public class CatalogCommands {

	/** 分类：id, name, products（商品 id） */
	public final List<JSONObject> categories = new ArrayList<JSONObject>();
	/** 商品，按 id；订单与排餐从这里取商品与套餐 */
	final Map<Long, JSONObject> products = new LinkedHashMap<Long, JSONObject>();
	final Map<Long, JSONObject> experts = new LinkedHashMap<Long, JSONObject>();
	final List<JSONObject> plans = new ArrayList<JSONObject>();
	final Map<Long, JSONObject> coaches = new LinkedHashMap<Long, JSONObject>();
	final List<JSONObject> contents = new ArrayList<JSONObject>();
	final List<JSONObject> banners = new ArrayList<JSONObject>();
	/** 每个用户关注的教练 id，按关注先后 */
	public final Map<Long, Set<Long>> follows = new HashMap<Long, Set<Long>>();

	void register(BackendServer s) {
		JSONObject seed = s.seed("catalog");
		try {
			load(seed);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		// 订餐标签页：每个分类及其商品
		s.on("productsCategory", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject category : categories) list.put(category(category));
			return new JSONObject().put("list", list);
		});

		// 一个分类的商品；没有这个分类时不返回 category
		s.on("productsList", call -> {
			JSONObject body = new JSONObject();
			for (JSONObject category : categories) {
				if (category.optString("id").equals(call.param.optString("id"))) body.put("category", category(category));
			}
			return body;
		});

		s.on("productsIndex", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject product : products.values()) list.put(product);
			return new JSONObject().put("list", list);
		});

		// 精选方案，带达人与标签
		s.on("planIndex", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject plan : plans) list.put(plan);
			return new JSONObject().put("list", list);
		});

		// 有方案的达人，带其方案与方案的赞、评论合计
		s.on("expertIndex", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject expert : experts.values()) {
				JSONArray planList = new JSONArray();
				int points = 0;
				int remarks = 0;
				for (JSONObject plan : plans) {
					if (plan.optLong("expertId") != expert.optLong("id")) continue;
					planList.put(new JSONObject().put("id", plan.optString("id")).put("title", plan.optString("title"))
							.put("header", plan.optString("header")));
					points += plan.optInt("pointNumbers");
					remarks += plan.optInt("remarkNumbers");
				}
				if (planList.length() == 0) continue;
				list.put(new JSONObject(expert.toString()).put("planList", planList)
						.put("tocalPointNumbers", String.valueOf(points)).put("tocalRemarkNumbers", String.valueOf(remarks)));
			}
			return new JSONObject().put("list", list);
		});

		s.on("channelContent", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject banner : banners) list.put(banner);
			return new JSONObject().put("list", list);
		});

		// 一个分组中某一类（0 教练, 1 营养师）的教练
		s.on("teacherList", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject coach : coaches.values()) {
				if (coach.optInt("style") == call.param.optInt("style") && coach.optLong("appGroupId") == call.param.optLong("appGroupId")) {
					list.put(teacher(coach));
				}
			}
			return new JSONObject().put("list", list);
		});

		// 教练的文章；follow 为当前用户是否关注（未登录为 0）
		s.on("teacherContentList", call -> {
			JSONObject coach = coach(call.param.optLong("id"));
			JSONArray list = new JSONArray();
			for (JSONObject content : contents) {
				if (content.optLong("teacherId") == coach.optLong("id")) list.put(content);
			}
			boolean follow = call.user != null && followed(call.user).contains(coach.optLong("id"));
			return new JSONObject().put("list", list).put("teacher", teacher(coach)).put("follow", follow ? 1 : 0);
		});

		s.on("follow", call -> {
			Account user = call.need();
			followed(user).add(coach(call.param.optLong("id")).optLong("id"));
			return new JSONObject();
		});

		s.on("followCannel", call -> {
			Account user = call.need();
			if (!followed(user).remove(call.param.optLong("id"))) throw new BackendServer.Refusal("您没有关注该教练");
			return new JSONObject();
		});

		s.on("followList", call -> {
			Account user = call.need();
			JSONArray list = new JSONArray();
			for (Long id : followed(user)) list.put(teacher(coaches.get(id)));
			return new JSONObject().put("list", list);
		});
	}

	private void load(JSONObject seed) throws Exception {
		Map<Long, JSONObject> chefs = index(seed.optJSONArray("chefs"));
		for (JSONObject product : index(seed.optJSONArray("products")).values()) {
			product.put("chef", chefs.get(product.optLong("chefId")));
			products.put(product.optLong("id"), product);
		}
		JSONArray list = seed.optJSONArray("categories");
		for (int i = 0; i < list.length(); i++) categories.add(list.optJSONObject(i));
		experts.putAll(index(seed.optJSONArray("experts")));
		Map<Long, JSONObject> tags = index(seed.optJSONArray("planTags"));
		list = seed.optJSONArray("plans");
		for (int i = 0; i < list.length(); i++) {
			JSONObject plan = list.optJSONObject(i);
			JSONObject expert = experts.get(plan.optLong("expertId"));
			plan.put("expert", new JSONObject().put("id", expert.optString("id")).put("name", expert.optString("name"))
					.put("header", expert.optString("header")));
			JSONArray planTagList = new JSONArray();
			JSONArray ids = plan.optJSONArray("tags");
			for (int j = 0; j < ids.length(); j++) planTagList.put(tags.get(ids.optLong(j)));
			plan.put("planTagList", planTagList);
			plans.add(plan);
		}
		coaches.putAll(index(seed.optJSONArray("coaches")));
		list = seed.optJSONArray("teacherContents");
		for (int i = 0; i < list.length(); i++) contents.add(list.optJSONObject(i));
		list = seed.optJSONArray("banners");
		for (int i = 0; i < list.length(); i++) banners.add(list.optJSONObject(i));
	}

	private static Map<Long, JSONObject> index(JSONArray list) {
		Map<Long, JSONObject> map = new LinkedHashMap<Long, JSONObject>();
		for (int i = 0; i < list.length(); i++) map.put(list.optJSONObject(i).optLong("id"), list.optJSONObject(i));
		return map;
	}

	/** 分类及其商品（productsList），如 MealCategory 所读 */
	private JSONObject category(JSONObject category) throws Exception {
		JSONArray productsList = new JSONArray();
		JSONArray ids = category.optJSONArray("products");
		for (int i = 0; i < ids.length(); i++) productsList.put(products.get(ids.optLong(i)));
		return new JSONObject().put("id", category.optLong("id")).put("name", category.optString("name")).put("productsList", productsList);
	}

	private JSONObject coach(long id) throws BackendServer.Refusal {
		JSONObject coach = coaches.get(id);
		if (coach == null) throw new BackendServer.Refusal("该教练不存在");
		return coach;
	}

	/** 教练及其文章的赞、评论合计 */
	private JSONObject teacher(JSONObject coach) throws Exception {
		int points = 0;
		int remarks = 0;
		for (JSONObject content : contents) {
			if (content.optLong("teacherId") != coach.optLong("id")) continue;
			points += content.optInt("pointNumbers");
			remarks += content.optInt("remarkNumbers");
		}
		return new JSONObject(coach.toString()).put("pointNumbers", points).put("remarkNumbers", remarks);
	}

	private Set<Long> followed(Account user) {
		Set<Long> ids = follows.get(user.id);
		if (ids == null) {
			ids = new LinkedHashSet<Long>();
			follows.put(user.id, ids);
		}
		return ids;
	}
}
