package com.evtelin.yotaapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtelin.yotaapp.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUtilTest extends AppTestCase {

	private final List<Message> handled = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handled.add(Message.obtain(msg));
		}
	};

	private void commonlogin(Activity activity, String pwd) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("phone", "13800000001");
		param.put("pwd", pwd);
		AppUtil.postRequest(AppUtil.cmd.commonlogin.name(), param, activity, handler);
	}

	@Test
	public void refusedReplyShowsItsMessageAndSkipsTheHandler() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		commonlogin(activity, "wrong");
		waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(handled.isEmpty());
		assertNull(AppUtil.CurrentUser(activity));
	}

	@Test
	public void replyUserBecomesCurrentUserUntilExit() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		commonlogin(activity, "123456");
		waitUntil(() -> !handled.isEmpty());
		assertEquals(1, handled.get(0).what);
		JSONObject user = new JSONObject((String) handled.get(0).obj).getJSONObject("body").getJSONObject("user");
		assertEquals(user.getString("userKey"), AppUtil.CurrentUser(activity).getUserKey());
		assertEquals(120, AppUtil.CurrentUser(activity).getPoint());
		AppUtil.CurrentUserExit(activity);
		assertNull(AppUtil.CurrentUser(activity));
	}
}
