package com.evtelin.yotaapp.activity.center.meal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TimeSelectListActivityTest extends AppTestCase {

	@Test
	public void marksTheCurrentTimeAndReturnsThePickedOne() throws Exception {
		login("13800000001");
		// 种子里后天的午餐 11:30-12:00 送达
		AppointmentMultipleActivity slot = AppointmentMultipleActivityTest.open(2, 0);
		waitUntil(() -> slot.findViewById(R.id.activityMain).isShown());
		slot.findViewById(R.id.timerLinearLayout).performClick();
		Intent pick = shadowOf(slot).getNextStartedActivity();
		TimeSelectListActivity times = Robolectric.buildActivity(TimeSelectListActivity.class, pick).setup().get();
		assertEquals(3, times.adapter.getCount());
		assertEquals(R.drawable.yes, times.listData.get(1).get("icon"));
		assertEquals(R.drawable.no, times.listData.get(0).get("icon"));

		times.listview.performItemClick(null, 0, 0);
		assertEquals(205, shadowOf(times).getResultCode());
		shadowOf(slot).receiveResult(pick, 205, shadowOf(times).getResultIntent());
		assertEquals("11:00-11:30", ((TextView) slot.findViewById(R.id.selectTime)).getText().toString());
	}
}
