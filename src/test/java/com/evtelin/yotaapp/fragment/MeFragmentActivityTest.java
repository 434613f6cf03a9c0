/*
 * Exercises the Me tab of MainActivity, with the index tab class chosen before launch. When logged
 * out, the exit button is hidden, the balance reads 0, order entries go to login with the stack
 * above it cleared, and group buying opens without login. When logged in, the summary is filled
 * from the server account, entries open the info and money pages, and online messages pass the
 * account id to Unicorn. Logout waits for confirmation, and the hotline dials only after its
 * permission prompt is answered.
 */
package com.evtelin.yotaapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.MainActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.activity.center.info.CenterMeInfoActivity;
import com.evtelin.yotaapp.activity.login.LoginActivity;
import com.evtelin.yotaapp.server.Account;
import com.evtelin.yotaapp.util.AppUtil;
import com.qiyukf.unicorn.api.Unicorn;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MeFragmentActivityTest extends AppTestCase {

	private FragmentActivity meTab() {
		// indexClass is static, so this choice stays in force for every MainActivity built later
		// in the same process.
		MainActivity.indexClass = YOTAIndexFragmentActivity.class;
		FragmentActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		host.findViewById(R.id.meTab).performClick();
		// Runs the main looper's pending work so the Me tab's views exist before they are looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	private static String text(FragmentActivity host, int id) {
		return ((TextView) host.findViewById(id)).getText().toString();
	}

	/**
	 * Each call takes one started intent off the queue, so calls must follow the order in which
	 * the activities were started.
	 */
	private static Intent next(FragmentActivity host) {
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void loggedOutEntriesAskForLoginExceptOpenOnes() {
		FragmentActivity host = meTab();
		assertEquals(View.GONE, host.findViewById(R.id.exit).getVisibility());
		assertEquals("0", text(host, R.id.moneyTextView));
		host.findViewById(R.id.allOrders).performClick();
		Intent login = next(host);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
		host.findViewById(R.id.groupBuy).performClick();
		assertEquals("https://api.shop.example/groupBuy/", next(host).getStringExtra("url"));
	}

	@Test
	public void profileSummaryAndEntries() throws Exception {
		Account account = server.account("13800000001");
		// These are set before login so the gift label shows the usable count: 2 usable out of 3
		// cards gives 2张.
		account.fetchDummyCardCount = 3;
		account.fetchDummyCardCanUserCount = 2;
		login("13800000001");
		FragmentActivity host = meTab();
		assertEquals("小明", text(host, R.id.nickName));
		assertEquals("13800000001", text(host, R.id.phone));
		assertEquals("200", text(host, R.id.moneyTextView));
		assertEquals("120", text(host, R.id.pointTextView));
		assertEquals("2张", text(host, R.id.giftTextView));
		host.findViewById(R.id.meInfo).performClick();
		assertEquals(CenterMeInfoActivity.class.getName(), next(host).getComponent().getClassName());
		host.findViewById(R.id.moneyList).performClick();
		Intent web = next(host);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://weixin.shop.example/center/centerMoneyIndex/", web.getStringExtra("url"));
		host.findViewById(R.id.onlineMessageList).performClick();
		assertEquals(account.id + "", Unicorn.userInfo.userId);
	}

	@Test
	public void logoutAfterConfirmation() throws Exception {
		login("13800000002");
		FragmentActivity host = meTab();
		host.findViewById(R.id.exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出吗？", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// Cancelling must leave the same user logged in.
		dialog.findViewById(R.id.cannel).performClick();
		assertEquals("13800000002", AppUtil.CurrentUser(host).getPhone());
		host.findViewById(R.id.exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
		assertNull(AppUtil.CurrentUser(host));
		assertEquals(LoginActivity.class.getName(), next(host).getComponent().getClassName());
	}

	/** Answers the pending permission prompt as the user does. */
	private static void answer(FragmentActivity host, int result) {
		// The prompt is the next started intent, so it must be answered before any other started
		// intent is read.
		Intent prompt = next(host);
		String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		int[] results = new int[names.length];
		// Each requested name gets the same result: two names answered with PERMISSION_GRANTED
		// give {0, 0}.
		Arrays.fill(results, result);
		shadowOf(host).receiveResult(prompt, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
	}

	@Test
	public void hotlineCallsAfterThePermissionIsGranted() {
		FragmentActivity host = meTab();
		// The tab asks for a permission as soon as it opens, so that prompt is answered before the
		// hotline tap.
		answer(host, PackageManager.PERMISSION_GRANTED);
		host.findViewById(R.id.servicePhone).performClick();
		answer(host, PackageManager.PERMISSION_GRANTED);
		Intent call = next(host);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// ACTION_CALL dials without the dialer screen, which Android allows only when CALL_PHONE
		// is granted.
		assertEquals("tel:4000000000", call.getDataString());
	}
}
