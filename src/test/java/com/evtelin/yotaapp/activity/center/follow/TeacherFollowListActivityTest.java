/*
 * Follow list test. Followed coaches are stored on the server, the list screen is reached through
 * the web bridge's follow call, and the screen is built from the intent that call started. The
 * test checks the row names, opening a coach, and that unfollowing happens only after the dialog
 * is confirmed.
 */
package com.evtelin.yotaapp.activity.center.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.LoadActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.WebAPPInterface;
import com.evtelin.yotaapp.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class TeacherFollowListActivityTest extends AppTestCase {

	@Test
	public void listsFollowedCoachesOpensOneAndUnfollowsAfterConfirmation() throws Exception {
		// login returns the account whose id keys the follows. The LinkedHashSet keeps 401 before
		// 404, which sets the row order asserted below.
		server.catalogArea.follows.put(login("13800000001").id, new LinkedHashSet<Long>(Arrays.asList(401L, 404L)));
		// Set so the web screen behaves as after a normal app start.
		LoadActivity.isStart = true;
		WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", "https://weixin.shop.example/")).setup().get();
		((WebAPPInterface) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("yota")).follow();
		// The list is built from the intent the bridge started, so it gets exactly the extras
		// follow put there.
		TeacherFollowListActivity activity = Robolectric.buildActivity(TeacherFollowListActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
		waitUntil(() -> activity.adapter.getCount() == 2);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		View first = activity.adapter.getView(0, null, list);
		assertEquals("张强 教练", ((TextView) first.findViewById(R.id.userName)).getText().toString());
		assertEquals("孙丽 营养师", ((TextView) activity.adapter.getView(1, null, list).findViewById(R.id.userName)).getText().toString());
		// Clicking position 1 opens coach 404, whose id is passed as a string extra.
		list.performItemClick(activity.adapter.getView(1, null, list), 1, 0);
		Intent coach = shadowOf(activity).getNextStartedActivity();
		assertEquals("404", coach.getStringExtra("id"));

		first.findViewById(R.id.cannel).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel only closes the dialog and sends no request.
		dialog.getWindow().findViewById(R.id.cannel).performClick();
		assertFalse(dialog.isShowing());
		first.findViewById(R.id.cannel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
		waitUntil(() -> activity.adapter.getCount() == 1);
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		// Exactly one followCannel line is in the server log, so only the confirmed tap reached
		// the server.
		assertEquals(1, server.log.stream().filter(line -> line.startsWith("followCannel")).count());
	}
}
