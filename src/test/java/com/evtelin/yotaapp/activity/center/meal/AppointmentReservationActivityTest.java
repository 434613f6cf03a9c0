/*
 * Covers the meal planning screen: after login it loads the balance and a two-week grid of days.
 * Booked cells show the product and free cells a placeholder; tapping a dinner cell opens the web
 * page for that day's slot. The navigation buttons must open the history screen and the
 * remaining-meals screen.
 */
package com.evtelin.yotaapp.activity.center.meal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

public class AppointmentReservationActivityTest extends AppTestCase {

	@Test
	public void showsTheDaysAndBalanceAndOpensSlotsHistoryAndUnscheduledMeals() throws Exception {
		login("13800000001");
		AppointmentReservationActivity plan = Robolectric.buildActivity(AppointmentReservationActivity.class).setup().get();
		TextView balance = (TextView) plan.findViewById(R.id.balanceTextView);
		// The balance arrives asynchronously, so the test waits for any text before it compares.
		waitUntil(() -> balance.getText().length() > 0);
		assertEquals("共 10 餐（早餐 2，午餐 5，晚餐 3）", balance.getText().toString());
		// One row per day for 14 days, starting today, so index 2 is the day after tomorrow and
		// holds the seeded lunch.
		assertEquals(14, plan.adapter.getCount());
		assertEquals("藜麦鸡胸减脂餐×1", plan.listData.get(2).get("lunch"));
		assertEquals("未预约", plan.listData.get(2).get("dinner"));

		// 晚餐格子打开该时段的网页，路径里晚餐为 1
		plan.adapter.getView(2, null, plan.listview).findViewById(R.id.dinner).performClick();
		Intent web = shadowOf(plan).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The path is the ISO date, an underscore and the meal code, where dinner is 1, followed
		// by a trailing slash.
		assertEquals("https://weixin.mealplan.example/reservationMultiple/" + LocalDate.now().plusDays(2) + "_1/",
				web.getStringExtra("url"));

		plan.findViewById(R.id.nav_right).performClick();
		assertEquals(HistoryAppointmentReservationActivity.class.getName(),
				shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
		// clickOperate is called directly with a null view, so it must not use its argument.
		plan.clickOperate(null);
		assertEquals(BalanceUserMealActivity.class.getName(),
				shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
	}
}
