/*
 * Hosts the about fragment in a bare FragmentActivity and checks what its WebView loads. It loads
 * the about page with a token header that DESCoder decrypts to text starting with -1_, since no
 * one logs in during this test. The right nav button opens the coach list for group 1 in style 0.
 * The WebViewClient keeps a same-page anchor in place but sends any other page to WebActivity,
 * with the link as its url extra.
 */
package com.evtelin.yotaapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.activity.teacher.TeacherListActivity;
import com.evtelin.yotaapp.util.DESCoder;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutFragmentActivityTest extends AppTestCase {

	@Test
	public void showsTheAboutPageOpensTheCoachListAndSendsLinksToAWebPage() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow runs the transaction at once, so the fragment's views can be found on the next
		// line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AboutFragmentActivity()).commitNow();
		WebView webView = (WebView) host.findViewById(R.id.webView);
		assertEquals("https://api.fitness-app.example/about.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(DESCoder.decrypt(shadowOf(webView).getLastAdditionalHttpHeaders().get("token")).startsWith("-1_"));
		host.findViewById(R.id.nav_right).performClick();
		Intent coaches = shadowOf(host).getNextStartedActivity();
		assertEquals(TeacherListActivity.class.getName(), coaches.getComponent().getClassName());
		assertEquals("0", coaches.getStringExtra("style"));
		assertEquals("1", coaches.getStringExtra("appGroupId"));
		assertEquals("教练列表", coaches.getStringExtra("title"));
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://api.fitness-app.example/about.html#team");
		// Null means the anchor link started no activity.
		assertNull(shadowOf(host).getNextStartedActivity());
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://api.fitness-app.example/join.html");
		Intent link = shadowOf(host).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("https://api.fitness-app.example/join.html", link.getStringExtra("url"));
	}
}
