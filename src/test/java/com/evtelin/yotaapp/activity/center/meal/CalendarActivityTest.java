/*
 * Checks the meal calendar: month arrows reload a month, days with meals carry a mark, and tapping
 * a day lists its meals. A second case redraws a month by hand under a Monday-first locale and
 * checks that the last day still has a cell. The cell helper scans every week row's seven cells
 * for the visible one whose first child's text is the day number. showMonth clears the weight line
 * before each arrow tap so the wait can tell the new month's reply from the old one.
 */
package com.evtelin.yotaapp.activity.center.meal;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Locale;

public class CalendarActivityTest extends AppTestCase {

	/**
	 * The seven cell ids of one week row, in column order.
	 */
	private static final int[] CELL = { R.id.id_0, R.id.id_1, R.id.id_2, R.id.id_3, R.id.id_4, R.id.id_5, R.id.id_6 };

	/** 显示的月份里某一天的格子 */
	static View cell(CalendarActivity calendar, int dayOfMonth) {
		LinearLayout weeks = (LinearLayout) calendar.findViewById(R.id.main_month);
		for (int w = 0; w < weeks.getChildCount(); w++) {
			for (int id : CELL) {
				View cell = weeks.getChildAt(w).findViewById(id);
				TextView date = (TextView) ((LinearLayout) cell).getChildAt(0);
				// Visibility is checked as well as the text, so hidden cells in a week row are
				// never matched.
				if (cell.getVisibility() == View.VISIBLE && date.getText().toString().equals("" + dayOfMonth)) return cell;
			}
		}
		// Failing here is itself the assertion that the day has no cell.
		throw new AssertionError("no day " + dayOfMonth);
	}

	/** 翻月后会自动选中 1 号并取它的排餐；等到这次回复处理完（它会重写体重那一行） */
	private void showMonth(CalendarActivity calendar, YearMonth month, int arrow) {
		TextView weight = (TextView) calendar.findViewById(R.id.weightTextView);
		weight.setText("");
		calendar.findViewById(arrow).performClick();
		// The title is year, "年", the two-digit month and "月", so month 3 shows as "03".
		String title = month.getYear() + "年" + String.format("%02d", month.getMonthValue()) + "月";
		waitUntil(() -> ((TextView) calendar.findViewById(R.id.month)).getText().toString().equals(title)
				&& weight.getText().length() > 0);
	}

	@Test
	public void marksDaysWithMealsAndListsTheMealsOfAPickedDay() throws Exception {
		login("13800000001");
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		TextView weight = (TextView) calendar.findViewById(R.id.weightTextView);
		// On first load today is selected; with no meals today, the weight line reads its empty
		// state and the no-meal block is shown.
		waitUntil(() -> weight.getText().toString().equals("还未完成"));
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.noUserMealLinearLayout).getVisibility());

		// 种子里后天有一份午餐；翻到下个月再翻回来（后天在下个月时停在下个月）
		LocalDate day = LocalDate.now().plusDays(2);
		showMonth(calendar, YearMonth.now().plusMonths(1), R.id.monthRight);
		// Moving away and back forces a fresh load of the month that holds the seeded day; when
		// that day falls in the next month, the test stays there.
		if (YearMonth.from(day).equals(YearMonth.now())) showMonth(calendar, YearMonth.now(), R.id.monthLeft);
		View cell = cell(calendar, day.getDayOfMonth());
		// Child 1 of a day cell is the mark for a day with meals.
		assertEquals(View.VISIBLE, ((LinearLayout) cell).getChildAt(1).getVisibility());
		cell.performClick();
		LinearLayout meals = (LinearLayout) calendar.findViewById(R.id.userMealLinearLayout);
		// Picking a day loads its meals asynchronously; one lunch is seeded.
		waitUntil(() -> meals.getChildCount() == 1);
		assertEquals("午餐：藜麦鸡胸减脂餐×1", ((TextView) meals.getChildAt(0).findViewById(R.id.productName)).getText().toString());
	}

	/** 一周从周一算起的地区：周六开始的 30 天月份（2025 年 11 月）也画出 30 号那一行 */
	@Test
	public void aMonthStartingOnSaturdayShowsItsLastDayWhereWeeksStartOnMonday() throws Exception {
		Locale locale = Locale.getDefault();
		// The default locale is set before the activity is built, so the calendar is laid out with
		// Monday-first weeks, and it is restored in finally so later tests are not affected.
		Locale.setDefault(Locale.FRANCE);
		try {
			login("13800000001");
			CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
			TextView weight = (TextView) calendar.findViewById(R.id.weightTextView);
			// The first load's reply is awaited so that it cannot redraw the calendar after the
			// manual call below.
			waitUntil(() -> weight.getText().length() > 0);
			((LinearLayout) calendar.findViewById(R.id.main)).removeAllViews();
			// In November 2025, with Monday first, the 1st falls in the Saturday column, so the
			// rows run 1–2, 3–9, 10–16, 17–23 and 24–30, and the 30th is in the last column of the
			// fifth row.
			calendar.PlanMonthProcess(2025, 11);
			cell(calendar, 30);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
