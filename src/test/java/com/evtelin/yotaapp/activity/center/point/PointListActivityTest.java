/*
 * Checks the points screen for a logged-in user: the total appears at once, the eight entries load
 * into the list, and the empty-state view stays hidden.
 */
package com.evtelin.yotaapp.activity.center.point;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PointListActivityTest extends AppTestCase {

	@Test
	public void showsTheTotalAndMovementsByKind() throws Exception {
		login("13800000001");
		PointListActivity points = Robolectric.buildActivity(PointListActivity.class).setup().get();
		// The total is read right after setup, before the list finishes loading.
		assertEquals("120", ((TextView) points.findViewById(R.id.point)).getText().toString());
		ListView listView = (ListView) points.findViewById(R.id.listView);
		// Row 0 is a sign-in reward and row 7 the registration bonus, so the rows run from newest
		// back to the first points earned.
		waitUntil(() -> listView.getAdapter().getCount() == 8);
		assertEquals("签到奖励积分", text(listView, 0, R.id.pointDesc));
		assertEquals("+10分", text(listView, 0, R.id.pointValue));
		assertEquals("邀请用户-小红", text(listView, 6, R.id.pointDesc));
		assertEquals("新用户注册", text(listView, 7, R.id.pointDesc));
		assertEquals("+50分", text(listView, 7, R.id.pointValue));
		assertEquals(View.GONE, points.findViewById(R.id.no_data).getVisibility());
	}

	/**
	 * Builds a new row view for the given position with no recycled view and returns the text of
	 * one of its fields.
	 */
	private static String text(ListView listView, int row, int id) {
		return ((TextView) listView.getAdapter().getView(row, null, listView).findViewById(id)).getText().toString();
	}
}
