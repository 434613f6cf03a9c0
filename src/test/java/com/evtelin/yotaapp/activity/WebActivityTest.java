/*
 * Tests WebActivity under Robolectric by calling its WebView client and JavaScript bridge directly
 * instead of running page scripts. open builds the activity with a title and url extra, and bridge
 * fetches the object registered as the "yota" interface. The tests cover the headers and user
 * agent of the first load, how link URLs are routed, back navigation, the login gate on bridge
 * calls, sharing, the image viewer and the service chat.
 */
package com.evtelin.yotaapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.LoadActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.center.money.MoneyListActivity;
import com.evtelin.yotaapp.activity.course.CourseSubmitActivity;
import com.evtelin.yotaapp.activity.login.LoginActivity;
import com.evtelin.yotaapp.util.DESCoder;
import com.qiyukf.unicorn.api.Unicorn;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

public class WebActivityTest extends AppTestCase {

	private WebActivity open(String url) {
		// With isStart true the back arrow finishes the screen rather than restarting
		// LoadActivity, as the back test shows.
		LoadActivity.isStart = true;
		Intent intent = new Intent().putExtra("title", "活动").putExtra("url", url);
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	private WebAPPInterface bridge(WebActivity web) {
		// The cast assumes the object registered under "yota" is a WebAPPInterface, so tests can
		// call its page-facing methods as plain Java.
		return (WebAPPInterface) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("yota");
	}

	@Test
	public void pageLoadsWithTokenAndAgentAndRoutesItsLinks() throws Exception {
		// Login comes before open, so the load made during setup already sees a logged-in user.
		login("13800000002");
		WebActivity web = open("https://m.shop.example/activity/");
		WebView webView = (WebView) web.findViewById(R.id.webView);
		assertEquals("活动", ((TextView) web.findViewById(R.id.nav_title)).getText().toString());
		// The token header of the last load is decrypted with DESCoder and checked only by its
		// suffix.
		assertTrue(DESCoder.decrypt(shadowOf(webView).getLastAdditionalHttpHeaders().get("token")).endsWith("_api"));
		assertTrue(webView.getSettings().getUserAgentString().contains(" yota_android yotaUserAgent/"));
		// Calling shouldOverrideUrlLoading by hand stands for a tapped link. A /activity/5/submit
		// path opens CourseSubmitActivity with id 5 taken from the path as a long extra.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.shop.example/activity/5/submit");
		Intent course = shadowOf(web).getNextStartedActivity();
		assertEquals(CourseSubmitActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(5L, course.getLongExtra("id", 0));
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.shop.example/user/login?next=/");
		assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		// A same-host article link stays in the WebView and becomes the last loaded URL.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.shop.example/art/3/");
		assertEquals("https://m.shop.example/art/3/", shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/");
		assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
		assertEquals("https://m.shop.example/art/3/", shadowOf(webView).getLastLoadedUrl());
		assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
	}

	@Test
	public void backRestartsTheAppWhenItWasNotStartedElseFinishes() {
		WebActivity web = open("https://m.shop.example/");
		// isStart is cleared after the screen opens, so back starts LoadActivity. The second open
		// sets it true again, so back only finishes.
		LoadActivity.isStart = false;
		web.findViewById(R.id.nav_left_image).performClick();
		assertEquals(LoadActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		WebActivity second = open("https://m.shop.example/");
		second.findViewById(R.id.nav_left_image).performClick();
		assertTrue(second.isFinishing());
	}

	@Test
	public void bridgeOpensScreensBehindTheLoginGate() throws Exception {
		WebActivity web = open("https://m.shop.example/center/");
		// Before login, balance is sent to LoginActivity. The same call after login opens
		// MoneyListActivity.
		bridge(web).balance();
		assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		login("13800000001");
		bridge(web).balance();
		assertEquals(MoneyListActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		// orderItem turns the id "88" into the order URL ".../order/88" and passes it as the "url"
		// extra of the started screen.
		bridge(web).orderItem("88");
		assertEquals("https://m.shop.example/order/88", shadowOf(web).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void shareSendsTheLinkToWeixinFriends() {
		WebActivity web = open("https://m.shop.example/");
		// lastReq is cleared first, so the wait below can only pass on the request sent by this
		// share.
		WXAPIFactory.lastReq = null;
		bridge(web).AppShareMessageShare("轻食周", "一周食谱", "https://m.shop.example/art/1/", "", "link", "");
		// Idling the main looper lets the share dialog, posted by the bridge, be shown before it
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		// The weixinFriend button sends to WXSceneSession with the shared URL as the webpage
		// object.
		dialog.findViewById(R.id.weixinFriend).performClick();
		waitUntil(() -> WXAPIFactory.lastReq != null);
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.lastReq.scene);
		assertEquals("https://m.shop.example/art/1/", ((WXWebpageObject) WXAPIFactory.lastReq.message.mediaObject).webpageUrl);
	}

	@Test
	public void imageBrowsingShowsEachPictureAndClosesOnTap() {
		WebActivity web = open("https://m.shop.example/");
		// The page is reported finished by hand before the bridge call, matching the order of a
		// real load.
		shadowOf((WebView) web.findViewById(R.id.webView)).getWebViewClient().onPageFinished((WebView) web.findViewById(R.id.webView), "https://m.shop.example/");
		// The two image URLs are joined by a comma. The label "1/2" shows that the first of two is
		// displayed.
		bridge(web).AppImageBrowsing(server.url() + "img/a.png," + server.url() + "img/b.png");
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("1/2", ((TextView) popup.getContentView().findViewById(R.id.label)).getText().toString());
		// A tap anywhere on the popup's content dismisses it.
		popup.getContentView().performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void serviceChatGetsTheUserAndTheOpenRequest() throws Exception {
		WebActivity web = open("https://m.shop.example/");
		// Without a login, services leaves Unicorn.userInfo null. After login the user info
		// includes the phone number, and the chat opens with the title shown.
		bridge(web).services();
		assertNull(Unicorn.userInfo);
		login("13800000001");
		bridge(web).services();
		assertTrue(Unicorn.userInfo.data.contains("13800000001"));
		assertEquals("在线客服", Unicorn.openTitle);
	}
}
