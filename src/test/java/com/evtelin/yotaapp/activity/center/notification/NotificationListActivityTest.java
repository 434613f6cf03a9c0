/*
 * Loads the notification list without logging in and checks three rows grouped by date. A date
 * header shows only on the first row of each day. Tapping a row opens WebActivity with that
 * notice's page only when the row has a link.
 */
package com.evtelin.yotaapp.activity.center.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationListActivityTest extends AppTestCase {

	@Test
	public void listsNotificationsGroupedByDayAndOpensTheirLinks() {
		NotificationListActivity screen = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		// The rows come from the server, so the test waits until the adapter holds all three.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		View third = list.getAdapter().getView(2, null, list);
		assertEquals("端午节配送安排", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("2024-06-05", ((TextView) first.findViewById(R.id.groupTime)).getText().toString());
		// The second row falls on the same day as the first, so its date header is hidden.
		assertEquals(View.GONE, second.findViewById(R.id.groupTime).getVisibility());
		assertEquals("2024-05-20", ((TextView) third.findViewById(R.id.groupTime)).getText().toString());

		second.performClick();
		// Tapping the second row starts no activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
		first.performClick();
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/notice/3.html", web.getStringExtra("url"));
	}
}
