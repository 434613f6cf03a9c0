/*
 * Checks the coach list for group 1, which packs two coaches into each row under one header view.
 * Three coaches fill two rows, with the last row's right half invisible, and tapping a right half
 * opens that coach's content page by id.
 */
package com.evtelin.yotaapp.activity.teacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TeacherListActivityTest extends AppTestCase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheGroupsCoachesTwoARowAndOpensTheTappedCoach() {
		Intent intent = new Intent().putExtra("style", "0").putExtra("appGroupId", "1").putExtra("title", "教练列表")
				.putExtra("bannel", server.url() + "img/coaches.jpg");
		TeacherListActivity activity = Robolectric.buildActivity(TeacherListActivity.class, intent).setup().get();
		// This counts rows, not coaches: three coaches at two a row make 2 rows.
		waitUntil(() -> activity.adapter.getCount() == 2);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// The header belongs to the ListView, not the adapter, so adapter position 0 is the first
		// row of coaches.
		assertEquals(1, list.getHeaderViewsCount());
		View first = activity.adapter.getView(0, null, list);
		assertEquals("张强", text(first, R.id.leftUserName));
		assertEquals("13", text(first, R.id.leftComments));
		assertEquals("刘洋", text(first, R.id.rightUserName));
		View last = activity.adapter.getView(1, null, list);
		assertEquals("赵敏", text(last, R.id.leftUserName));
		assertEquals(View.INVISIBLE, last.findViewById(R.id.rightView).getVisibility());
		// The right half of the first row holds the second coach, so its id 402 is expected.
		first.findViewById(R.id.rightView).performClick();
		Intent coach = shadowOf(activity).getNextStartedActivity();
		assertEquals(TeacherContentListActivity.class.getName(), coach.getComponent().getClassName());
		assertEquals("402", coach.getStringExtra("id"));
	}
}
