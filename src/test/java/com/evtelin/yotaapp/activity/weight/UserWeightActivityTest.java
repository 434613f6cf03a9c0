/*
 * Logs in, opens today's calendar, and follows its weight entry to the weight screen, which
 * receives today's ISO date. An empty save is refused with a toast. A save of 65.5 finishes the
 * screen, and the weight then shows on the existing calendar after a pause and resume, and on a
 * newly built one.
 */
package com.evtelin.yotaapp.activity.weight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.Taps;
import com.evtelin.yotaapp.activity.center.meal.CalendarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class UserWeightActivityTest extends AppTestCase {

	@Test
	public void savesTheDaysWeightWhichTheCalendarShows() throws Exception {
		login("13800000001");
		ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class).setup();
		TextView weight = (TextView) controller.get().findViewById(R.id.weightTextView);
		// Waiting for the not-done label makes sure the day's data has loaded before the entry is
		// tapped.
		waitUntil(() -> weight.getText().toString().equals("还未完成"));
		controller.get().findViewById(R.id.weightLinearLayout).performClick();
		Intent open = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(LocalDate.now().toString(), open.getStringExtra("date"));

		UserWeightActivity entry = Robolectric.buildActivity(UserWeightActivity.class, open).setup().get();
		Taps.tap(entry, "保存");
		assertEquals("请输入体重信息", ShadowToast.getTextOfLatestToast());
		Taps.type(entry, R.id.weight, "65.5");
		Taps.tap(entry, "保存");
		waitUntil(entry::isFinishing);
		// The resume alone must refresh the label, because it is read without waiting.
		controller.pause().resume();
		assertEquals("65.5 公斤", weight.getText().toString());

		CalendarActivity again = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		waitUntil(() -> ((TextView) again.findViewById(R.id.weightTextView)).getText().toString().equals("65.5 公斤"));
	}
}
