/*
 * Books an event for a user, first on a screen whose details failed to load and then on a loaded
 * screen. The attendee count, price and the result screen's text are checked. A second booking by
 * the same user is reported as already made, and the server keeps a single sign-up.
 */
package com.evtelin.yotaapp.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.Taps;
import com.evtelin.yotaapp.activity.center.activitycourse.ActivityCourseListActivity;
import com.evtelin.yotaapp.server.Account;
import com.evtelin.yotaapp.util.AppUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CourseSubmitActivityTest extends AppTestCase {

	@Test
	public void booksAnActivityOnceAndShowsTheResult() throws Exception {
		Account user = login("13800000002");
		// 没取到活动详情时点预约：不崩溃，也不提交
		AppUtil.serverUrl = "http://127.0.0.1:9/";
		// Pointing serverUrl at port 9 makes the detail request fail, as the network-failure toast
		// shows.
		CourseSubmitActivity failed = Robolectric.buildActivity(CourseSubmitActivity.class, new Intent().putExtra("id", 7L)).setup().get();
		waitUntil(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		Taps.type(failed, R.id.userName, "小红");
		Taps.type(failed, R.id.phone, "13900001111");
		// With no details loaded, tapping book must not throw.
		Taps.tap(failed, "立即预约");
		// The real server is restored before the second screen loads its details.
		AppUtil.serverUrl = server.url();
		final CourseSubmitActivity course = Robolectric.buildActivity(CourseSubmitActivity.class,
				new Intent().putExtra("id", 7L)).setup().get();
		final TextView price = (TextView) course.findViewById(R.id.activityPrice);
		waitUntil(() -> price.getText().length() > 0);
		assertEquals("健康早餐试吃会", ((TextView) course.findViewById(R.id.activityCourseName)).getText().toString());
		assertEquals("0.50￥", price.getText().toString());

		// The plus button raises the number of attendees from 1 to 2.
		course.findViewById(R.id.addImageView).performClick();
		Taps.type(course, R.id.phone, "13900001111");
		Taps.tap(course, "立即预约");
		// With the name empty, booking shows this toast and sends nothing.
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		Taps.type(course, R.id.userName, "小红");
		Taps.tap(course, "立即预约");
		waitUntil(() -> shadowOf(course).peekNextStartedActivity() != null);
		Intent result = shadowOf(course).getNextStartedActivity();
		// exist is false for a first booking, so the result screen shows the received message.
		assertFalse(result.getBooleanExtra("exist", true));
		JSONObject sign = server.serviceArea.signs.get(user).get(0);
		assertEquals(2, sign.optInt("signNumbers"));
		// The price is per booking: 2 attendees × 0.50 = 1.00.
		assertEquals("1.00", sign.optString("price"));

		CourseSubmitResultActivity shown = Robolectric.buildActivity(CourseSubmitResultActivity.class, result).setup().get();
		assertEquals("您的预约我们已经收到。如有变动会与您联系。请关注预约状态。",
				((TextView) shown.findViewById(R.id.result)).getText().toString());
		Taps.tap(shown, "我的预约");
		assertEquals(ActivityCourseListActivity.class.getName(),
				shadowOf(shown).getNextStartedActivity().getComponent().getClassName());

		// Booking again from the same screen gets exist true.
		Taps.tap(course, "立即预约");
		waitUntil(() -> shadowOf(course).peekNextStartedActivity() != null);
		assertTrue(shadowOf(course).getNextStartedActivity().getBooleanExtra("exist", false));
		// Still one sign-up, which shows that neither the failed screen nor the repeat added a
		// record.
		assertEquals(1, server.serviceArea.signs.get(user).size());
	}
}
