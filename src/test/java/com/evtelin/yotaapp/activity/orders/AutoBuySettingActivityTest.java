/*
 * Goes from a plan's start-date screen to the meal schedule and on to order confirmation. An
 * unknown plan id is refused, and no start date blocks the next step. The real plan gets a start
 * date three days ahead with weekend delivery switched off. The schedule screen lays out 5 lunches
 * on weekdays, the test moves one off and sees a weekend slot refused, and 4 meal times reach
 * OrderSubmitActivity.
 */
package com.evtelin.yotaapp.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.Taps;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class AutoBuySettingActivityTest extends AppTestCase {

	/** Start date and weekends off, then the meal plan: 5 lunches laid out on weekdays, one moved off, on to confirming. */
	@Test
	public void schedulesAPlanFromAStartDate() throws Exception {
		login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutoBuySettingActivity.class).putExtra("productsId", "101");
		// A copy of the intent carries the bad plan id 9, so the original still lacks
		// productPlanId.
		AutoBuySettingActivity missing = Robolectric.buildActivity(AutoBuySettingActivity.class, new Intent(intent).putExtra("productPlanId", "9")).setup().get();
		waitUntil(() -> "套餐不存在".equals(ShadowToast.getTextOfLatestToast()));
		Taps.tap(missing, "下一步");
		// Without a start date, next shows this toast and starts nothing.
		assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());

		// putExtra changes the intent itself, and from here on it carries plan 1011.
		AutoBuySettingActivity activity = Robolectric.buildActivity(AutoBuySettingActivity.class, intent.putExtra("productPlanId", "1011")).setup().get();
		waitUntil(() -> ((TextView) activity.findViewById(R.id.time)).getText().length() > 0);
		LocalDate start = LocalDate.now().plusDays(3);
		// DatePicker months start at 0, hence the minus one just below.
		Taps.tap(activity, "开始日期");
		((DatePicker) activity.findViewById(R.id.datePicker)).updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
		Taps.tap(activity, "确定");
		// The switch sends isSupportWeek as "0", which means no weekend delivery.
		activity.findViewById(R.id.uiswitch).performClick();
		Taps.tap(activity, "下一步");
		Intent plan = shadowOf(activity).getNextStartedActivity();
		assertEquals(start.toString(), plan.getStringExtra("startTime"));
		assertEquals("0", plan.getStringExtra("isSupportWeek"));

		OrdersAppointMentActivity schedule = Robolectric.buildActivity(OrdersAppointMentActivity.class, plan).setup().get();
		waitUntil(() -> schedule.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
		TextView title = schedule.findViewById(R.id.titleTextView);
		assertEquals("未排餐：午餐 0餐\n 已排餐：午餐 5餐", title.getText().toString());
		ListView list = schedule.findViewById(R.id.listView);
		// day is the ISO weekday, 1 for Monday through 7 for Sunday, and weekend is how many rows
		// lie before the first Saturday. A Wednesday start gives day 3 and weekend 3; a Saturday
		// or Sunday start gives 0, the start row itself.
		int day = start.getDayOfWeek().getValue(), weekend = Math.max(0, 6 - day);
		// This taps the first weekday row: row 0 on a weekday, row 2 from a Saturday, row 1 from a
		// Sunday. Tapping its lunch moves one meal to unscheduled.
		list.getAdapter().getView(day > 5 ? 8 - day : 0, null, list).findViewById(R.id.lunch).performClick();
		assertEquals("未排餐：午餐 1餐\n 已排餐：午餐 4餐", title.getText().toString());
		// Tapping a lunch on a weekend row only brings up the weekend-refusal dialog.
		list.getAdapter().getView(weekend, null, list).findViewById(R.id.lunch).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("周末不配送"));
		Taps.tap(schedule, "确认排餐");
		Intent confirm = shadowOf(schedule).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), confirm.getComponent().getClassName());
		// Only the 4 scheduled lunches go forward as meal times.
		assertEquals(4, confirm.getStringArrayListExtra("mealTimeArray").size());
	}
}
