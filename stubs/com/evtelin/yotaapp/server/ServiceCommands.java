// Part of the backend stand-in: Activities, notifications, service chat and health data (issue 14).
package com.evtelin.yotaapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 活动与预约、系统消息、在线客服会话、体脂秤上传的体脂数据。
 * 预约状态与 Sign.stateEnum 的序号一致：0 已取消，1 待审核，2 已确认，3 被拒绝；只有待审核的可取消。
 */
public class ServiceCommands {

	static final int CANNEL = 0;
	static final int NO_CONFIRM = 1;
	static final int CONFIRM = 2;

	/** 会话消息的 style（OnlineMessage.styleEnum）与 messageStyle（messageStyleEnum）序号 */
	static final int STYLE_USER = 0;
	static final int STYLE_SYSTEM = 1;
	static final int MESSAGE_WORD = 0;
	static final int MESSAGE_IMAGE = 1;

	/** 同一天内相隔不超过这么久的消息归为一组，组首显示时间 */
	static final long GROUP_MILLIS = 5 * 60 * 1000;

	/** 一条会话消息：发送时间与 App 解析的 JSON */
	public static class ChatMessage {
		public long at;
		public JSONObject json;
	}

	/** 活动：id, name, price, pointNumbers, remarkNumbers, style, bannel, time, address */
	final List<JSONObject> activities = new ArrayList<JSONObject>();
	/** 每个用户的活动预约，按 Sign.jsonTransform 的字段保存，另有 activityId */
	public final Map<Account, List<JSONObject>> signs = new HashMap<Account, List<JSONObject>>();
	/** 系统消息：title, content, bannel, link, time */
	final List<JSONObject> notifications = new ArrayList<JSONObject>();
	/** 每个用户与客服的会话 */
	public final Map<Account, List<ChatMessage>> messages = new HashMap<Account, List<ChatMessage>>();
	/** 会话中发送的图片，按图片地址 */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** 每个用户已列出的系统消息条数、会话消息条数 */
	final Map<Account, Integer> listedNotifications = new HashMap<Account, Integer>();
	final Map<Account, Integer> listedMessages = new HashMap<Account, Integer>();
	/** 每个用户上传的体脂数据（healthyData 的参数） */
	public final Map<Account, List<JSONObject>> healthyData = new HashMap<Account, List<JSONObject>>();
	JSONObject service;
	private BackendServer server;

	void register(final BackendServer s) {
		server = s;
		JSONObject seed = s.seed("service");
		JSONArray list = seed.optJSONArray("activities");
		for (int i = 0; i < list.length(); i++) activities.add(list.optJSONObject(i));
		list = seed.optJSONArray("notifications");
		for (int i = 0; i < list.length(); i++) notifications.add(list.optJSONObject(i));
		service = seed.optJSONObject("service");
		list = seed.optJSONArray("signs");
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			Account user = s.account(item.optString("phone"));
			try {
				if (user != null) sign(s, user, activity(item.optLong("activityId")), item.optInt("state"), item.optInt("signNumbers"),
						item.optString("contactUserName"), item.optString("contactPhone"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		s.on("activity", call -> {
			return new JSONObject().put("activity", activity(call.param.optLong("id")));
		});

		// 预约活动；同一活动已有待审核或已确认的预约时不再重复预约，exist 为 1
		s.on("activitySubmit", call -> {
			Account user = call.need();
			JSONObject activity = activity(call.param.optLong("id"));
			String userName = call.param.optString("userName").trim();
			String tel = call.param.optString("tel").trim();
			if (userName.length() == 0) throw new BackendServer.Refusal("请输入姓名");
			if (!tel.matches("1\\d{10}")) throw new BackendServer.Refusal("输入手机号为空或手机号不正确");
			int numbers;
			try {
				numbers = Integer.parseInt(call.param.optString("numbers").trim());
			} catch (NumberFormatException e) {
				numbers = 0;
			}
			if (numbers < 1) throw new BackendServer.Refusal("参加人数不正确");
			for (JSONObject sign : signs(user)) {
				int state = sign.optInt("state");
				if (sign.optLong("activityId") == activity.optLong("id") && (state == NO_CONFIRM || state == CONFIRM))
					return new JSONObject().put("exist", 1);
			}
			sign(s, user, activity, NO_CONFIRM, numbers, userName, tel);
			return new JSONObject().put("exist", 0);
		});

		// 我的预约，新的在前；已取消的不列出
		s.on("activityList", call -> {
			Account user = call.need();
			JSONArray rows = new JSONArray();
			List<JSONObject> mine = signs(user);
			for (int i = mine.size() - 1; i >= 0; i--) {
				if (mine.get(i).optInt("state") != CANNEL) rows.put(mine.get(i));
			}
			return new JSONObject().put("list", rows);
		});

		s.on("activityClose", call -> {
			Account user = call.need();
			for (JSONObject sign : signs(user)) {
				if (sign.optLong("id") == call.param.optLong("id") && sign.optInt("state") != CANNEL) {
					if (sign.optInt("state") != NO_CONFIRM) throw new BackendServer.Refusal("该预约已审核，不能取消");
					sign.put("state", CANNEL);
					return new JSONObject();
				}
			}
			throw new BackendServer.Refusal("预约不存在");
		});

		// 系统消息，新的在前；每天的第一条带 groupTime（日期）
		s.on("notificationList", call -> {
			if (call.user != null) listedNotifications.put(call.user, notifications.size());
			List<JSONObject> sorted = new ArrayList<JSONObject>(notifications);
			Collections.sort(sorted, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return b.optString("time").compareTo(a.optString("time"));
				}
			});
			JSONArray rows = new JSONArray();
			String day = null;
			for (JSONObject item : sorted) {
				JSONObject row = new JSONObject().put("title", item.optString("title")).put("content", item.optString("content"))
						.put("bannel", item.optString("bannel")).put("link", item.optString("link"));
				String date = item.optString("time").substring(0, 10);
				if (!date.equals(day)) row.put("groupTime", date);
				day = date;
				rows.put(row);
			}
			return new JSONObject().put("list", rows);
		});

		// 会话按时间分组：同一天且距组内第一条不超过5分钟的在同一组
		s.on("onlineMessageList", call -> {
			Account user = call.need();
			JSONArray groups = new JSONArray();
			JSONObject group = null;
			long groupAt = 0;
			listedMessages.put(user, messages(user).size());
			for (ChatMessage message : messages(user)) {
				String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(message.at));
				if (group == null || !date.equals(group.optString("date")) || message.at - groupAt > GROUP_MILLIS) {
					group = new JSONObject().put("date", date)
							.put("time", new SimpleDateFormat("MM-dd HH:mm").format(new Date(message.at))).put("list", new JSONArray());
					groupAt = message.at;
					groups.put(group);
				}
				group.getJSONArray("list").put(message.json);
			}
			return new JSONObject().put("list", groups);
		});

		// 发送文字（content）或图片（base64）
		s.on("onlineMessageSubmit", call -> {
			Account user = call.need();
			String content = call.param.optString("content").trim();
			String base64 = call.param.optString("base64");
			JSONObject json = new JSONObject().put("id", s.nextId()).put("style", STYLE_USER)
					.put("userName", user.nickName).put("header", user.head);
			if (base64.length() > 0) {
				byte[] bytes;
				BufferedImage image;
				try {
					bytes = Base64.getDecoder().decode(base64);
					image = ImageIO.read(new ByteArrayInputStream(bytes));
				} catch (Exception e) {
					image = null;
					bytes = null;
				}
				if (image == null) throw new BackendServer.Refusal("图片格式不正确");
				String url = s.url() + "img/chat/" + json.optLong("id") + ".jpg";
				images.put(url, bytes);
				json.put("messageStyle", MESSAGE_IMAGE).put("content", url)
						.put("image_width", image.getWidth()).put("image_height", image.getHeight());
			} else {
				if (content.length() == 0) throw new BackendServer.Refusal("请输入内容");
				json.put("messageStyle", MESSAGE_WORD).put("content", content);
			}
			add(user, json);
			return new JSONObject();
		});

		// 体脂秤的一条体脂数据；没有日期时记为当天
		s.on("healthyData", call -> {
			Account user = call.need();
			BigDecimal weight;
			try {
				weight = new BigDecimal(call.param.optString("weightsum").trim());
			} catch (NumberFormatException e) {
				throw new BackendServer.Refusal("体重数据不正确");
			}
			if (weight.signum() <= 0) throw new BackendServer.Refusal("体重数据不正确");
			JSONObject record = new JSONObject(call.param.toString());
			if (record.optString("date").trim().length() == 0)
				record.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			List<JSONObject> mine = healthyData.get(user);
			if (mine == null) healthyData.put(user, mine = new ArrayList<JSONObject>());
			mine.add(record);
			return new JSONObject();
		});
	}

	private JSONObject activity(long id) throws BackendServer.Refusal {
		for (JSONObject activity : activities) {
			if (activity.optLong("id") == id) return activity;
		}
		throw new BackendServer.Refusal("活动不存在");
	}

	private List<JSONObject> signs(Account user) {
		List<JSONObject> list = signs.get(user);
		if (list == null) signs.put(user, list = new ArrayList<JSONObject>());
		return list;
	}

	/** 记一条预约，金额为活动价格乘人数 */
	private void sign(BackendServer s, Account user, JSONObject activity, int state, int numbers, String userName, String tel)
			throws Exception {
		long id = s.nextId();
		BigDecimal price = new BigDecimal(activity.optString("price")).multiply(new BigDecimal(numbers));
		signs(user).add(new JSONObject().put("id", id).put("activityId", activity.optLong("id")).put("state", state)
				.put("orderNo", "HD" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id)
				.put("price", price.setScale(2, RoundingMode.HALF_UP).toPlainString())
				.put("activityName", activity.optString("name")).put("time", activity.optString("time"))
				.put("address", activity.optString("address")).put("contactUserName", userName)
				.put("contactPhone", tel).put("signNumbers", numbers));
	}

	/** 用户的提示：有没列出的系统消息时 isHaveNotify 为 1，会话里有没列出的客服回复时 isHaveMessage 为 1 */
	void flags(Account user) throws Exception {
		Integer listed = listedNotifications.get(user);
		user.isHaveNotify = notifications.size() > (listed == null ? 0 : listed) ? 1 : 0;
		List<ChatMessage> list = messages(user);
		listed = listedMessages.get(user);
		user.isHaveMessage = 0;
		for (int i = listed == null ? 0 : listed; i < list.size(); i++) {
			if (list.get(i).json.optInt("style") == STYLE_SYSTEM) user.isHaveMessage = 1;
		}
	}

	/** 用户的会话；第一次与服务器往来时客服先发欢迎语 */
	private List<ChatMessage> messages(Account user) throws Exception {
		List<ChatMessage> list = messages.get(user);
		if (list == null) {
			messages.put(user, list = new ArrayList<ChatMessage>());
			add(user, new JSONObject().put("id", server.nextId()).put("style", STYLE_SYSTEM)
					.put("messageStyle", MESSAGE_WORD).put("content", service.optString("welcome"))
					.put("userName", service.optString("userName")).put("header", service.optString("header")));
		}
		return list;
	}

	private void add(Account user, JSONObject json) throws Exception {
		ChatMessage message = new ChatMessage();
		message.at = System.currentTimeMillis();
		message.json = json;
		messages(user).add(message);
	}
}
