/*
 * Opens the sign-in calendar, which signs in today on load and shows the streak prize. It then
 * checks that the points for this month and the previous one split the seeded week. Closing the
 * prize and resuming makes a new request, which must not add points a second time.
 */
package com.evtelin.yotaapp.activity.center.sign;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.server.Account;
import com.evtelin.yotaapp.util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

public class SignActivityTest extends AppTestCase {

	@Test
	public void signsTodayOnceWinsTheStreakPrizeAndPagesMonths() throws Exception {
		Account user = login("13800000001");
		ActivityController<SignActivity> controller = Robolectric.buildActivity(SignActivity.class).setup();
		SignActivity sign = controller.get();
		// The prize view appears only after today's sign-in reply arrives.
		waitUntil(() -> sign.findViewById(R.id.prize).getVisibility() == View.VISIBLE);
		assertEquals("5.00元", text(sign, R.id.money));
		LocalDate today = LocalDate.now();
		// 种子里前 6 天已签到，今天是连续第 7 天；本月的天数随日期而定
		int thisMonth = Math.min(7, today.getDayOfMonth());
		// At 10 points a day, this month shows thisMonth × 10: on the 3rd that is " 30 ", and from
		// the 7th on it is " 70 ".
		assertEquals(" " + thisMonth * 10 + " ", text(sign, R.id.tocalPoint));
		assertEquals(130, user.point);
		assertEquals(130, AppUtil.CurrentUser(sign).getPoint());
		assertEquals(3, user.voucherCount);

		// Closing the prize and then pausing and resuming must cause at least one more server
		// request.
		sign.close(null);
		int requests = server.log.size();
		controller.pause().resume();
		waitUntil(() -> server.log.size() > requests);
		// The previous month holds the rest of the seven signed days: on the 3rd it is (7 − 3) ×
		// 10 = 40, and from the 7th on it is 0.
		sign.preStep(null);
		LocalDate last = today.minusMonths(1);
		waitUntil(() -> text(sign, R.id.tocalPoint).equals(" " + (7 - thisMonth) * 10 + " "));
		assertEquals(String.format("%d年%02d月", last.getYear(), last.getMonthValue()), text(sign, R.id.headerTitle));
		assertEquals(View.GONE, sign.findViewById(R.id.prize).getVisibility());
		// Points stay at 130, so the extra request did not count today's sign-in twice.
		assertEquals(130, user.point);
	}

	private static String text(SignActivity sign, int id) {
		return ((TextView) sign.findViewById(id)).getText().toString();
	}
}
