/*
 * Drives the app from LoadActivity into MainActivity and checks its main flows. A url passed at
 * start or by a later Intent opens in WebActivity, and the footer switches tabs and colours. The
 * home tab shows the agreement once, sends a token header and shows the server's popup. The find
 * tab reloads with an address chosen in a picker, and the notification mark comes and goes. The
 * page's share call starts an SMS, and a pushed message's notification opens its page. startMain
 * keeps the ActivityController so tests can replay pause, resume and new Intents.
 */
package com.evtelin.yotaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtelin.yotaapp.activity.WebAPPInterface;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.activity.center.notification.NotificationListActivity;
import com.evtelin.yotaapp.fragment.FindFragmentActivity;
import com.evtelin.yotaapp.fragment.ProductsCategoryFragmentActivity;
import com.evtelin.yotaapp.fragment.YOTAIndexFragmentActivity;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.DESCoder;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class MainFlowTest extends AppTestCase {

	/**
	 * Kept from startMain so a test can drive MainActivity's lifecycle the way Android would.
	 */
	private ActivityController<MainActivity> mainController;

	private MainActivity startMain(String url) {
		// indexClass is static and tab clicks in earlier tests change it, so it is reset to the
		// home tab before every start.
		MainActivity.indexClass = YOTAIndexFragmentActivity.class;
		Activity load = Robolectric.buildActivity(LoadActivity.class, new Intent().putExtra("url", url)).setup().get();
		// Three seconds of looper time let the work LoadActivity posted for that period run. The
		// next started activity must then be MainActivity, and LoadActivity must be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(load).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(load.isFinishing());
		// setup runs create, start and resume, so MainActivity has already acted on the forwarded
		// url when it returns.
		mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
		return mainController.get();
	}

	@Test
	public void startReachesTheHomeTabAndOpensTheNotifiedPage() {
		MainActivity main = startMain("https://weixin.shop.example/art/7/");
		// The start sequence leaves LoadActivity.isStart true.
		assertTrue(LoadActivity.isStart);
		// The active footer label is #00bc9b, and footerSwitchesTabs checks that inactive ones are
		// #666666.
		assertEquals(Color.parseColor("#00bc9b"), ((TextView) main.findViewById(R.id.indexText)).getCurrentTextColor());
		// The url given to LoadActivity travels through MainActivity's Intent and opens in
		// WebActivity.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://weixin.shop.example/art/7/", web.getStringExtra("url"));
		// 主页已在运行时，新通知带来的网址同样打开
		mainController.newIntent(new Intent(main, MainActivity.class).putExtra("url", "https://weixin.shop.example/art/8/"));
		// After the new Intent, a pause and resume must open its url too, so a page opened earlier
		// does not block a later one.
		mainController.pause().resume();
		assertEquals("https://weixin.shop.example/art/8/", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void footerSwitchesTabs() {
		MainActivity main = startMain(null);
		// Each click is followed by idle so the fragment transaction commits before the checks.
		main.findViewById(R.id.productTab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ProductsCategoryFragmentActivity.class, MainActivity.indexClass);
		assertEquals(Color.parseColor("#00bc9b"), ((TextView) main.findViewById(R.id.productText)).getCurrentTextColor());
		assertEquals(Color.parseColor("#666666"), ((TextView) main.findViewById(R.id.indexText)).getCurrentTextColor());
		main.findViewById(R.id.findTab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FindFragmentActivity.class, MainActivity.indexClass);
		// After switching to the find tab, the second fragment in the manager's list is still
		// there but hidden.
		assertTrue(main.getSupportFragmentManager().getFragments().get(1).isHidden());
	}

	@Test
	public void homeTabLoadsWithTokenShowsThePopupAndTheAgreementOnce() throws Exception {
		// A stored user gives the home tab a user key to put in its token.
		login("13800000001");
		MainActivity main = startMain(null);
		// The agreement dialog appears during start. A later pause and resume must leave the same
		// dialog as the latest instead of opening another.
		AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
		// 从协议链接回来时主页恢复，不再叠一个协议对话框
		mainController.pause().resume();
		assertEquals(agreement, ShadowAlertDialog.getLatestAlertDialog());
		// Accepting stores isFirst as 1 in the app's preferences.
		agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", AppUtil.getSharedPreferences(main, "isFirst"));
		WebView webView = (WebView) main.findViewById(R.id.webView);
		// The token header is encrypted with DESCoder; decrypted, it begins with the logged-in
		// account's userKey and an underscore.
		String token = DESCoder.decrypt(shadowOf(webView).getLastAdditionalHttpHeaders().get("token"));
		assertTrue(token.startsWith(server.account("13800000001").userKey + "_"));
		// The home WebView allows mixed content in compatibility mode.
		assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
		// Finishing the page load is what sends the popup request.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://weixin.shop.example");
		waitUntil(() -> {
			// Idling alone would never reach the popup's delay, so each round also moves the
			// looper clock forward.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));// the popup shows one second after the reply
			return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
		});
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Tapping the popup's picture closes the popup and opens its link in a new activity.
		popup.getContentView().findViewById(R.id.loadingImage).performClick();
		assertFalse(popup.isShowing());
		assertEquals("https://weixin.shop.example/art/201/", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void findTabReloadsWithTheChosenAddress() throws Exception {
		login("13800000001");
		MainActivity main = startMain(null);
		// Opening the find tab creates it as the second fragment, whose WebView carries the bridge
		// named yota.
		main.findViewById(R.id.findTab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		FindFragmentActivity find = (FindFragmentActivity) main.getSupportFragmentManager().getFragments().get(1);
		WebView webView = (WebView) find.getView().findViewById(R.id.webView);
		Object bridge = shadowOf(webView).getJavascriptInterface("yota");
		// addressSelect is called through reflection with three string arguments, as the web page
		// would call it, and it must start a picker activity.
		bridge.getClass().getMethod("addressSelect", String.class, String.class, String.class).invoke(bridge, "3", "中心大厦", "3");
		Intent picker = shadowOf(main).getNextStartedActivity();
		assertNotNull(picker);
		// 如 Android：选地址时主页暂停，先交回结果，再恢复
		mainController.pause();
		// Result code 200 with addressId 12 arrives while paused. Resuming must reload the page
		// with addressId=12 in its query.
		shadowOf(main).receiveResult(picker, 200, new Intent().putExtra("addressId", 12L));
		mainController.resume();
		assertEquals("https://weixin.appsite.example/healthydata/?canNotLogin=&addressId=12", shadowOf(webView).getLastLoadedUrl());
		assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
		// 别的网站的链接交给系统打开，不在带 yota 接口的页面里载入
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/");
		// A link to another site must go to a system ACTION_VIEW Intent, and the WebView keeps its
		// last loaded page.
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
		assertEquals("https://weixin.appsite.example/healthydata/?canNotLogin=&addressId=12", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void homeTabShowsNewNotificationsUntilTheyAreListed() throws Exception {
		login("13800000001");
		MainActivity main = startMain(null);
		// The left navigation icon switches between sms and smson according to the notification
		// mark in the user from the popup reply.
		ImageView notify = (ImageView) main.findViewById(R.id.nav_left_image);
		WebView webView = (WebView) main.findViewById(R.id.webView);
		// 页面载入完成后请求弹窗，回复里的用户带着提示标记
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://weixin.shop.example");
		// Waits until the reply is handled and the icon's drawable is smson.
		waitUntil(() -> shadowOf(notify.getDrawable()).getCreatedFromResId() == R.drawable.smson);
		// Listing the notifications loads them from the server; after that the next popup reply
		// must turn the icon back to sms.
		ListView list = (ListView) Robolectric.buildActivity(NotificationListActivity.class).setup().get().findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// Pausing, resuming and finishing the page load again ask for the popup a second time.
		mainController.pause().resume();
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://weixin.shop.example");
		waitUntil(() -> shadowOf(notify.getDrawable()).getCreatedFromResId() == R.drawable.sms);
	}

	@Test
	public void smsShareFromTheHomeTabStartsTheSmsIntent() {
		MainActivity main = startMain(null);
		WebView webView = (WebView) main.findViewById(R.id.webView);
		((WebAPPInterface) shadowOf(webView).getJavascriptInterface("yota")).smsShareOperate("一起来吃健康餐");
		// The bridge call starts an Intent whose sms_body extra is the shared text unchanged.
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals("一起来吃健康餐", sms.getStringExtra("sms_body"));
	}

	@Test
	public void pushedMessageOpensItsPageFromTheNotification() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// IntentService is registered with PushManager before deliver, so the payload reaches the
		// app's service.
		PushManager.getInstance().registerPushIntentService(context, IntentService.class);
		// The payload is JSON with title, content and url, and the service must post a
		// notification for it.
		PushManager.getInstance().deliver(context, "{\"title\":\"新品上架\",\"content\":\"本周新菜单\",\"url\":\"https://weixin.shop.example/art/9/\"}");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// Sending the notification's contentIntent and idling must start WebActivity with the
		// payload's url.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("https://weixin.shop.example/art/9/", opened.getStringExtra("url"));
	}
}
