/*
 * Opens coach 401's content page, waits for its two articles, and checks the header's name and
 * follow label. The first article row shows the play marker and the second hides it, and tapping
 * the second opens its page URL. Following needs login: while logged out the tap opens the login
 * screen, and once logged in, taps toggle the label between followed and not. The follow and
 * unfollow pair leaves the account's follow list on the server empty.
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
import com.evtelin.yotaapp.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TeacherContentListActivityTest extends AppTestCase {

	@Test
	public void showsTheCoachAndArticlesAndFollowsBehindTheLogin() throws Exception {
		TeacherContentListActivity activity = Robolectric.buildActivity(TeacherContentListActivity.class,
				new Intent().putExtra("id", "401")).setup().get();
		waitUntil(() -> activity.adapter.getCount() == 2);
		View header = activity.activity_teachercontent_header;
		assertEquals("张强", ((TextView) header.findViewById(R.id.userName)).getText().toString());
		TextView followText = (TextView) header.findViewById(R.id.followText);
		assertEquals("关注", followText.getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// Rows come straight from the adapter with no convertView, so every getView call inflates
		// a fresh row.
		assertEquals(View.VISIBLE, activity.adapter.getView(0, null, list).findViewById(R.id.paly).getVisibility());
		assertEquals(View.GONE, activity.adapter.getView(1, null, list).findViewById(R.id.paly).getVisibility());
		activity.adapter.getView(1, null, list).performClick();
		assertEquals("https://api.app.example/teacherContent/502/", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

		followText.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		login("13800000001");
		followText.performClick();
		waitUntil(() -> "已关注".equals(followText.getText().toString()));
		followText.performClick();
		waitUntil(() -> "关注".equals(followText.getText().toString()));
		assertEquals(true, server.catalogArea.follows.get(server.account("13800000001").id).isEmpty());
	}
}
