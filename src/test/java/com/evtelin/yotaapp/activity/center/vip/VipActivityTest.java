/*
 * Checks that the member screen loads the logged-in user's card page into its WebView and that the
 * comparison button opens WebActivity on the comparison page.
 */
package com.evtelin.yotaapp.activity.center.vip;

import static com.evtelin.yotaapp.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VipActivityTest extends AppTestCase {

	@Test
	public void showsTheUsersCardAndOpensTheComparison() throws Exception {
		login("13800000002");
		VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
		WebView webView = (WebView) vip.findViewById(R.id.webView);
		// The page ends in 2.html for user 13800000002, and the loaded URL is read from the
		// WebView shadow.
		waitUntil(() -> "http://127.0.0.1/membercard/2.html".equals(shadowOf(webView).getLastLoadedUrl()));

		tap(vip, "特权对比");
		// The comparison page goes to a separate activity, not into this WebView.
		Intent web = shadowOf(vip).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://api.vendor.example/membercard/compare.html", web.getStringExtra("url"));
	}
}
