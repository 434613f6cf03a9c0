// Part of the backend stand-in: Delivery addresses (issue 10).
package com.evtelin.yotaapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddressCommands {

	/** 楼宇（地址库）：id, name, addressLibs, lat, lng */
	final List<JSONObject> buildings = new ArrayList<JSONObject>();
	/** 配送站：lat, lng, meters（配送半径） */
	final List<JSONObject> stations = new ArrayList<JSONObject>();
	/** 附近楼宇的查找半径（米） */
	int nearbyMeters;
	private BackendServer server;

	void register(BackendServer s) {
		server = s;
		JSONObject seed = s.seed("addresses");
		nearbyMeters = seed.optInt("nearbyMeters", 1500);
		JSONArray list = seed.optJSONArray("buildings");
		for (int i = 0; i < list.length(); i++) buildings.add(list.optJSONObject(i));
		list = seed.optJSONArray("stations");
		for (int i = 0; i < list.length(); i++) stations.add(list.optJSONObject(i));

		s.on("addresslist", call -> {
			Account user = call.need();
			boolean onlyEnable = "true".equals(call.param.optString("isEnable"));
			long libId = call.param.optLong("addressLibId", -1);
			boolean onlyLib = "true".equals(call.param.optString("isAddressLib")) && libId > 0;
			JSONArray rows = new JSONArray();
			for (JSONObject address : user.addresses) {
				JSONObject row = new JSONObject(address.toString());
				row.put("isEnable", isEnable(address) ? 1 : 0);
				if (onlyEnable && !isEnable(address)) continue;
				if (onlyLib && address.optLong("addressLibId") != libId) continue;
				rows.put(row);
			}
			return new JSONObject().put("list", rows);
		});

		s.on("addressDefaultSeting", call -> {
			Account user = call.need();
			JSONObject address = find(user, call.param.optString("id"));
			setDefault(user, address);
			return new JSONObject().put("user", user.toJson());
		});

		s.on("addressDel", call -> {
			Account user = call.need();
			JSONObject address = find(user, call.param.optString("id"));
			user.addresses.remove(address);
			JSONObject body = new JSONObject();
			if (address.optString("id").equals(String.valueOf(user.addressId))) {
				setDefault(user, null);
				body.put("user", user.toJson());
			}
			return body;
		});

		s.on("addressCreate", call -> {
			Account user = call.need();
			long addressId = user.addressId;
			add(user, call.param);
			JSONObject body = new JSONObject();
			if (user.addressId != addressId) body.put("user", user.toJson());
			return body;
		});

		s.on("editAddress", call -> {
			Account user = call.need();
			JSONObject address = find(user, call.param.optString("id"));
			fill(address, call.param);
			JSONObject body = new JSONObject();
			if (address.optString("id").equals(String.valueOf(user.addressId))) {
				setDefault(user, address);
				body.put("user", user.toJson());
			}
			return body;
		});

		s.on("addressLibSearch", call -> {
			String text = call.param.optString("searchText").trim();
			JSONArray rows = new JSONArray();
			if (text.length() > 0) {
				for (JSONObject building : buildings) {
					if (building.optString("name").contains(text) || building.optString("addressLibs").contains(text))
						rows.put(lib(building));
				}
			}
			return new JSONObject().put("list", rows);
		});

		// 地图页发送 x=纬度、y=经度；带 android 参数的定位页发送 y=纬度、x=经度
		s.on("addressNearby", call -> {
			boolean android = "android".equals(call.param.optString("android"));
			final double lat = Double.parseDouble(call.param.optString(android ? "y" : "x"));
			final double lng = Double.parseDouble(call.param.optString(android ? "x" : "y"));
			List<JSONObject> near = new ArrayList<JSONObject>();
			for (JSONObject building : buildings) {
				if (served(building) && meters(lat, lng, building) <= nearbyMeters) near.add(building);
			}
			Collections.sort(near, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(meters(lat, lng, a), meters(lat, lng, b));
				}
			});
			JSONArray rows = new JSONArray();
			for (JSONObject building : near) rows.put(lib(building));
			return new JSONObject().put("list", rows).put("isWithinRange", served(lat, lng) ? 1 : 0);
		});
	}

	/** 新增地址（参数同 addressCreate）；第一个地址即为默认地址 */
	public JSONObject add(Account user, JSONObject param) throws Exception {
		JSONObject address = new JSONObject();
		address.put("id", String.valueOf(server.nextId()));
		fill(address, param);
		user.addresses.add(address);
		if (user.addressId == -1) setDefault(user, address);
		return address;
	}

	/** 用户自己的地址，没有则拒绝 */
	private JSONObject find(Account user, String id) throws BackendServer.Refusal {
		for (JSONObject address : user.addresses) {
			if (address.optString("id").equals(id)) return address;
		}
		throw new BackendServer.Refusal("地址不存在");
	}

	/** 由请求填写地址；楼宇 -1 表示当前位置 */
	private void fill(JSONObject address, JSONObject param) throws Exception {
		String[] keys = { "userName", "phone", "address" };
		for (String key : keys) {
			if (param.optString(key).trim().length() == 0) throw new BackendServer.Refusal("请填写完整的地址信息");
		}
		long libId = param.optLong("addressLibId", 0);
		JSONObject building = building(libId);
		if (libId != -1 && building == null) throw new BackendServer.Refusal("请选择楼宇");
		for (String key : keys) address.put(key, param.optString(key).trim());
		address.put("addressLibId", libId);
		address.put("addressLibName", building == null ? "当前位置" : building.optString("name"));
		address.put("addressLib", building == null ? "" : building.optString("addressLibs"));
	}

	/** 设为默认地址（null 为没有默认地址） */
	private void setDefault(Account user, JSONObject address) {
		if (address == null) {
			user.addressId = -1;
			user.address = "";
		} else {
			user.addressId = Long.parseLong(address.optString("id"));
			user.address = address.optString("userName") + " " + address.optString("phone") + "\n"
					+ address.optString("addressLib") + " " + address.optString("address");
		}
	}

	/** 当前位置的地址（-1）在建立时已在配送范围内；楼宇地址看楼宇是否在配送范围内 */
	private boolean isEnable(JSONObject address) {
		long libId = address.optLong("addressLibId");
		return libId == -1 || (building(libId) != null && served(building(libId)));
	}

	JSONObject building(long id) {
		for (JSONObject building : buildings) {
			if (building.optLong("id") == id) return building;
		}
		return null;
	}

	private static JSONObject lib(JSONObject building) throws Exception {
		return new JSONObject().put("id", building.optLong("id")).put("name", building.optString("name"))
				.put("addressLibs", building.optString("addressLibs"));
	}

	private boolean served(JSONObject building) {
		return served(building.optDouble("lat"), building.optDouble("lng"));
	}

	private boolean served(double lat, double lng) {
		for (JSONObject station : stations) {
			if (meters(lat, lng, station) <= station.optDouble("meters")) return true;
		}
		return false;
	}

	/** 两点间的球面距离（米） */
	static double meters(double lat, double lng, JSONObject point) {
		double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(point.optDouble("lat"));
		double dLat = lat2 - lat1, dLng = Math.toRadians(point.optDouble("lng") - lng);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
