/*
 * Checks the booking history screen: it shows one month of booked meals per day, a tap on a meal
 * whose delivery time was changed opens a dialog with the change, and an earlier month without
 * bookings shows the empty view. It first moves to the month that holds yesterday when that is the
 * previous month.
 */
package com.evtelin.yotaapp.activity.center.meal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.YearMonth;

public class HistoryAppointmentReservationActivityTest extends AppTestCase {

	@Test
	public void showsAMonthOfMealsAndTheDetailsOfAChangedSlot() throws Exception {
		login("13800000001");
		// 种子里昨天的晚餐改过配送时间
		LocalDate yesterday = LocalDate.now().minusDays(1);
		HistoryAppointmentReservationActivity history = Robolectric.buildActivity(HistoryAppointmentReservationActivity.class).setup().get();
		TextView month = (TextView) history.findViewById(R.id.title_month);
		if (!YearMonth.from(yesterday).equals(YearMonth.now())) {
			// Clicking only after this month's load keeps its late reply from replacing the
			// previous month's data.
			waitUntil(() -> history.adapter.getCount() > 0); // 本月（后天的午餐）先载入
			history.findViewById(R.id.monthLeft).performClick();
		}
		String title = yesterday.getYear() + "年" + String.format("%02d", yesterday.getMonthValue()) + "月";
		// Both the title and the data are awaited, because the title can change before the month's
		// reply arrives.
		waitUntil(() -> month.getText().toString().equals(title)
				&& history.listData.stream().anyMatch(day -> yesterday.toString().equals(day.get("date"))));
		// Yesterday's row is found by scanning the dates; the wait above ensures the row exists.
		int row = 0;
		while (!history.listData.get(row).get("date").equals(yesterday.toString())) row++;
		assertEquals("三文鱼减脂餐×1", history.listData.get(row).get("dinner"));

		history.adapter.getView(row, null, history.listview).findViewById(R.id.dinner).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The message joins the booking line and the time change with "\r\n".
		assertEquals("预约 三文鱼减脂餐×1\r\n更改配送时间为 17:30-18:00", shadowOf(dialog).getMessage().toString());

		// 更早的月份没有排餐
		history.findViewById(R.id.monthLeft).performClick();
		// The month before yesterday's has no bookings, so the list empties and the no-content
		// view is shown.
		waitUntil(() -> history.findViewById(R.id.noContent).getVisibility() == View.VISIBLE);
		assertEquals(0, history.adapter.getCount());
	}
}
