/*
 * Logs in, opens the booking list, waits for the two bookings to load, checks how pending and
 * confirmed rows are drawn, and then cancels the pending one. The cancel goes through a
 * confirmation dialog whose cancel button must change nothing.
 */
package com.evtelin.yotaapp.activity.center.activitycourse;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.server.Account;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ActivityCourseListActivityTest extends AppTestCase {

	@Test
	public void listsBookingsAndCancelsAPendingOneAfterConfirmation() throws Exception {
		Account user = login("13800000001");
		ActivityCourseListActivity screen = Robolectric.buildActivity(ActivityCourseListActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		// The list fills asynchronously from the server, so the test polls rather than asserting
		// right after setup.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View pending = list.getAdapter().getView(0, null, list);
		assertEquals("待审核", ((TextView) pending.findViewById(R.id.activityCheckStates)).getText().toString());
		assertEquals("金额：￥0.00", ((TextView) pending.findViewById(R.id.activityPrice)).getText().toString());
		View confirmed = list.getAdapter().getView(1, null, list);
		assertEquals("已确认", ((TextView) confirmed.findViewById(R.id.activityCheckStates)).getText().toString());
		// Only pending bookings offer a cancel button. The confirmed row hides it entirely.
		assertEquals(View.GONE, confirmed.findViewById(R.id.cannel).getVisibility());

		pending.findViewById(R.id.cannel).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要取消预约吗？", ((TextView) dialog.getWindow().findViewById(R.id.title)).getText().toString());
		// The dialog's own cannel button only closes it, so the count stays at 2.
		dialog.getWindow().findViewById(R.id.cannel).performClick();
		assertEquals(2, list.getAdapter().getCount());

		pending.findViewById(R.id.cannel).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getWindow().findViewById(R.id.ok).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// The pending booking, shown first in the list, is the user's second stored sign on the
		// server. Its state there is now 0.
		assertEquals(0, server.serviceArea.signs.get(user).get(1).optInt("state"));
	}
}
