/*
 * Drives the screen for one day's meal slot, opened with a date and meal style, against the fake
 * server. The first flow books two portions into an empty slot, checks that a delivery time is
 * required, picks one through the time picker by handing its result back by hand, submits, and
 * then reopens the slot to cancel everything. The second flow adds to a seeded booking, checks
 * that leaving asks to save and that an address is required, supplies one, and submits. Each step
 * checks the user's remaining meal balance.
 */
package com.evtelin.yotaapp.activity.center.meal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.server.Account;
import com.evtelin.yotaapp.util.AppUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class AppointmentMultipleActivityTest extends AppTestCase {

	/** 宿主用显式 Intent 打开某天某餐 */
	private AppointmentMultipleActivity loaded(int days, int mealStyle) {
		// mealTime is the ISO date from LocalDate.toString (yyyy-MM-dd), days after today;
		// mealStyle picks the meal, and 0 is the lunch slot in the seeded data.
		Intent intent = new Intent().putExtra("mealTime", LocalDate.now().plusDays(days).toString()).putExtra("mealStyle", mealStyle);
		AppointmentMultipleActivity slot = Robolectric.buildActivity(AppointmentMultipleActivity.class, intent).setup().get();
		// The slot loads asynchronously, and its main layout is shown only once loading is done.
		waitUntil(() -> slot.findViewById(R.id.activityMain).isShown());
		return slot;
	}

	private JSONObject address(Account user) throws Exception {
		// The address is added through the server's address area, so it gets a server id that the
		// second test passes back to the screen.
		return server.addressArea.add(user, new JSONObject().put("userName", "张三").put("phone", "13900000000")
				.put("address", "8层801").put("addressLibId", "101"));
	}

	/**
	 * Reads the portion count shown in a given product row of the slot.
	 */
	private static String value(AppointmentMultipleActivity slot, int row) {
		LinearLayout rows = (LinearLayout) slot.findViewById(R.id.mealMainLayout);
		return ((TextView) rows.getChildAt(row).findViewById(R.id._value_)).getText().toString();
	}

	@Test
	public void booksProductsIntoAnEmptySlotThenCancelsThemAll() throws Exception {
		address(server.account("13800000001"));
		login("13800000001");
		AppointmentMultipleActivity slot = loaded(3, 2);
		// The seeded balance is 2 + 5 + 3 = 10 meals, which the balance checks below start from.
		assertEquals("早餐：2餐    午餐：5餐    晚餐：3餐", ((TextView) slot.findViewById(R.id.remainTextView)).getText().toString());
		slot.findViewById(R.id.meal_list_add).performClick();
		slot.findViewById(R.id.select_add).performClick();
		slot.findViewById(R.id.selectButton).performClick();
		// The picker starts at one portion and select_add raises it to two.
		assertEquals("2", value(slot, 0));
		slot.findViewById(R.id.submitButton).performClick();
		// Submitting without a time is rejected at once, before any wait.
		assertEquals("请选择送餐时段", ShadowToast.getTextOfLatestToast());

		// 配送时间：当前没有选中的，选第二个，结果 205
		slot.findViewById(R.id.timerLinearLayout).performClick();
		Intent pick = shadowOf(slot).getNextStartedActivity();
		TimeSelectListActivity times = Robolectric.buildActivity(TimeSelectListActivity.class, pick).setup().get();
		// Item 1 is not yet marked as selected, so clicking it is a real choice.
		assertEquals(R.drawable.no, times.listData.get(1).get("icon"));
		times.listview.performItemClick(null, 1, 0);
		assertEquals(205, shadowOf(times).getResultCode());
		// Robolectric does not pass results between activities, so the picker's code 205 and
		// result intent are delivered to the slot by hand, using the same request intent.
		shadowOf(slot).receiveResult(pick, 205, shadowOf(times).getResultIntent());
		assertEquals("08:00-08:30", ((TextView) slot.findViewById(R.id.selectTime)).getText().toString());
		slot.findViewById(R.id.submitButton).performClick();
		waitUntil(slot::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Booking two portions takes the balance from 10 to 8.
		assertEquals(8, AppUtil.CurrentUser(slot).getHaveBalanceCount());

		AppointmentMultipleActivity again = loaded(3, 2);
		// Reopening the same day and meal shows the two portions that were just booked.
		assertEquals("2", value(again, 0));
		again.findViewById(R.id.cannelButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
		waitUntil(again::isFinishing);
		assertEquals("全部取消成功", ShadowToast.getTextOfLatestToast());
		// Cancelling everything returns both portions: 8 + 2 = 10.
		assertEquals(10, AppUtil.CurrentUser(again).getHaveBalanceCount());
	}

	@Test
	public void thePickerAddsToTheBookedCountAndBackOffersToSave() throws Exception {
		JSONObject address = address(server.account("13800000001"));
		login("13800000001");
		// 种子里后天的午餐已排 1 份，没有地址
		AppointmentMultipleActivity slot = loaded(2, 0);
		// 挑选的 1 份加在已排的 1 份上
		slot.findViewById(R.id.meal_list_add).performClick();
		slot.findViewById(R.id.selectButton).performClick();
		// The seeded portion plus the one picked gives 2.
		assertEquals("2", value(slot, 0));

		// 只用了挑选，返回时也要问是否保存
		slot.findViewById(R.id.nav_left).performClick();
		// The save prompt appears even though only the picker was used, so that path must also
		// count as a change.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要保存修改？", ((TextView) prompt.getWindow().findViewById(R.id.title)).getText().toString());
		prompt.getWindow().findViewById(R.id.ok).performClick();
		// Confirming the save still checks for an address, and this slot has none.
		assertEquals("请选择送餐地址", ShadowToast.getTextOfLatestToast());

		slot.findViewById(R.id.addressLayout).performClick();
		// The address picker's reply is faked with result code 200, a long addressId parsed from
		// the server's string id, and the display text.
		shadowOf(slot).receiveResult(shadowOf(slot).getNextStartedActivity(), 200, new Intent()
				.putExtra("addressId", Long.parseLong(address.optString("id"))).putExtra("address", "张三 13900000000\n8层801"));
		slot.findViewById(R.id.submitButton).performClick();
		waitUntil(slot::isFinishing);
		// Only the newly picked portion is charged, 10 - 1 = 9, because the seeded portion was
		// already booked.
		assertEquals(9, AppUtil.CurrentUser(slot).getHaveBalanceCount());
	}
}
