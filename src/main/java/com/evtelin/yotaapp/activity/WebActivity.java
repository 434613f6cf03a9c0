/*
 * Hosts a web page inside the app: it loads the URL passed in the intent with a per-request token
 * header and registers a JavaScript bridge named "yota". The web client turns some navigations
 * into native screens (login, activity submit) and sends other hosts to an external viewer. The
 * chrome client swaps the WebView for a fullscreen video container and rotates the screen. Sharing
 * to WeChat reads the bridge's share message, downloads images off the main thread and sends from
 * a Handler. Payment callbacks report the result and reload the page.
 */
package com.evtelin.yotaapp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.WeixinShareBaseActivity;
import com.evtelin.yotaapp.activity.course.CourseSubmitActivity;
import com.evtelin.yotaapp.activity.login.LoginActivity;
import com.evtelin.yotaapp.bean.ShareMessage;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.pay.AlipayOrWeixinPayInterface;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.DESCoder;
import com.evtelin.yotaapp.util.PatternUtil;
import com.evtelin.yotaapp.util.Utils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WebActivity extends WeixinShareBaseActivity implements
		AlipayOrWeixinPayInterface {

	/**
	 * JavaScript bridge registered as "yota"; it supplies the share message, and its
	 * isPageFinished flag is set after each page load.
	 */
	private WebAPPInterface mInterface;
		LinearLayout video_fullView;// 全屏时视频加载view
	/**
	 * Non-null exactly while a fullscreen video view is shown; inCustomView and onKeyDown rely on
	 * this.
	 */
	View xCustomView;
	WebChromeClient.CustomViewCallback xCustomViewCallback;
	/**
	 * Assigned only when a custom view is shown, so onKeyDown may call it only after inCustomView
	 * has returned true.
	 */
	private WebChromeClient webChromeClient;
	Dialog dialog = null;
	/**
	 * Message 1 shows a loading dialog and 0 dismisses it; the null checks make repeated 1s or 0s
	 * harmless, so only one dialog exists at a time.
	 */
	final Handler loadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && dialog == null) {
				AlertDialog.Builder builer = new AlertDialog.Builder(
						activity);
				View view = LinearLayout.inflate(
						activity, R.layout.loading, null);
				// The dialog is shown first, then its content is replaced by the loading layout.
				dialog = builer.show();
				dialog.setContentView(view);
			} else if (msg.what == 0 && dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 with data is handled; any other result leaves the page unchanged.
		if (resultCode == 200 && data != null) {
			long addressId = data.getLongExtra("addressId", -1);
			// A missing extra gives -1, which fails the > 0 test; the reload also needs the page's
			// method parameter to be addressSelect.
			if (addressId > 0
					&& "addressSelect".equalsIgnoreCase(webParamDic
							.get("method"))) {
				User user = AppUtil.CurrentUser(activity);
				Map<String, String> extraHeaders = new HashMap<String, String>();
				// The token is rebuilt on every load as "<userKey>_<millis>_api", with -1 in place
				// of the key when no user is logged in, then passed through DESCoder.encrypt.
				extraHeaders.put(
						"token",
						DESCoder.encrypt((user != null ? user.getUserKey() : -1)
								+ "_" + System.currentTimeMillis() + "_api"));
				String _url = String.format(requestUrl.contains("?") ? "%s&addressId=%s" : "%s?addressId=%s", requestUrl,
						addressId + "");
				webView.loadUrl(_url, extraHeaders);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setTitle(getIntent().getStringExtra("title"));
		// The default back control is hidden and the left image becomes an arrow that calls
		// back().
		setBackShow(false);
		((ImageView) activity.findViewById(R.id.nav_left_image))
				.setImageResource(R.drawable.arrow);
		setLeftImageView(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		// Must be read before InitWebView, which loads this URL.
		requestUrl = getIntent().getStringExtra("url");
		video_fullView = (LinearLayout) findViewById(R.id.video_fullView);
		setRightImageView(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				weixinShareCall();
			}
		}, R.drawable.appshare);
		// The share button starts hidden; in-app navigation hides it again through the bridge's
		// shareShowHide.
		activity.findViewById(R.id.nav_right_image).setVisibility(View.GONE);
		InitWebView();
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	private void InitWebView() {
		// onResume can call this again, so the user and token are read fresh each time and reflect
		// any login that happened in between.
		User user = AppUtil.CurrentUser(activity);
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("token", DESCoder.encrypt((user != null ? user
				.getUserKey() : -1)
				+ "_" + System.currentTimeMillis() + "_api"));
		webView = (WebView) findViewById(R.id.webView);
		CookieManager cookieManager = CookieManager.getInstance();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		} else {
			cookieManager.setAcceptCookie(true);
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		
		try {
			String userAgent = webView.getSettings().getUserAgentString();
			// Checking for the marker stops the suffix from being appended twice when InitWebView
			// runs again on the same WebView. If the version lookup fails, the original agent is
			// kept.
			if (userAgent != null && !userAgent.contains("yotaUserAgent")) {
				webView.getSettings().setUserAgentString(userAgent + " yota_android yotaUserAgent/" + activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.loadUrl(requestUrl, extraHeaders);
		swipeLayoutInitCal((SwipeRefreshLayout) findViewById(R.id.swipe_container));
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.requestFocus();
		mInterface = new WebAPPInterface(activity, webView, this);
		webView.addJavascriptInterface(mInterface, "yota");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shows the loading dialog on every page start; onPageFinished dismisses it.
				loadingHandler.sendEmptyMessage(1);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Checks run in order: login path, then activity submit, then host. A malformed
				// URL skips to the host check.
				try {
					URL httpUrl = new URL(url);
					String path = httpUrl.getPath();
					if (path.contains("/login")) {
						Intent loginActivity = new Intent(activity, LoginActivity.class);
						activity.startActivity(loginActivity);
						// Marks the page for a full reinitialisation in onResume once the login
						// screen returns.
						isLoading = true;
						return true;
					}
					// For example, path "/activity/42/submit" yields "42", which is passed as the
					// long id 42.
					String activityId = PatternUtil.PatternGetValue("/activity/([0-9]+)/submit", path);
					if (activityId != null) {
						Intent inter = new Intent(activity, CourseSubmitActivity.class);
						inter.putExtra("id", Long.parseLong(activityId));
						activity.startActivity(inter);
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Non-app hosts go to the system viewer. If no app can handle the URL, the error
				// is only logged, and true still keeps the WebView from loading it.
				if (!isAppHost(url)) {
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				// App-host links hide the share button and load manually in the same WebView,
				// which is why true is returned.
				mInterface.shareShowHide(View.GONE);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (webView.getTitle() != null) {
					setTitle(webView.getTitle());
				}
				// Set here so the bridge can tell a fully loaded page from one still loading.
				mInterface.isPageFinished = true;
				loadingHandler.sendEmptyMessage(0);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The swipe indicator follows load progress: it spins below 100 and stops at 100.
				if (newProgress == 100) {
					swipeLayout.setRefreshing(false);
				} else {
					if (!swipeLayout.isRefreshing())
						swipeLayout.setRefreshing(true);
				}
				super.onProgressChanged(view, newProgress);
			}
			@Override  
		    public void onShowCustomView(View view, CustomViewCallback callback) {
		        // A second custom view arriving while one is already shown is rejected at once.
		        if (xCustomView != null) {  
		            callback.onCustomViewHidden();  
		                 
		        } else {  
		            video_fullView.addView(view);  
		            xCustomView = view;  
		            xCustomViewCallback = callback;  
		            webChromeClient = this;  
		            video_fullView.setVisibility(View.VISIBLE);  
		            webView.setVisibility(View.GONE);  
		            // Going landscape triggers onConfigurationChanged, which hides the header and
		            // status bar.
		            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
		        }
		       
		    }
			@Override
			public void onHideCustomView() {
				// 全屏播放退出全屏，将全屏视频view移除主布局
				if (xCustomView != null) {
					// The callback is notified first, then the WebView is restored and portrait
					// orientation puts the header back.
					xCustomViewCallback.onCustomViewHidden();
					webView.setVisibility(View.VISIBLE);
					xCustomView.setVisibility(View.GONE);
					video_fullView.removeView(xCustomView);
					xCustomView = null;
					video_fullView.setVisibility(View.GONE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});
	}

	public boolean inCustomView() {
		return (xCustomView != null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves fullscreen video, then steps back in page history, and only otherwise
		// falls to the default.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack() || inCustomView())) {
			if (inCustomView()) {
				webChromeClient.onHideCustomView();
				return true;
			} else {
				webView.goBack();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 判定屏幕方向
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 切换到竖屏
			findViewById(R.id.headerView).setVisibility(View.VISIBLE);// 使标题栏显示
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_VISIBLE);// 使状态栏显示
		} else {// 其他方向按横屏处理
			findViewById(R.id.headerView).setVisibility(View.GONE);// 使标题栏消失
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN);// 使状态栏隐藏
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("webView"); // 统计页面
		// isLoading is set only by the login interception. The WebView is rebuilt so the new
		// user's token is sent, then the flag is cleared.
		if (isLoading) {
			InitWebView();
		}
		isLoading = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("webView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A dialog still showing is dismissed so it is not left attached to a destroyed activity.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void weixinFriendCircleShare(final int scene) {
		// Repeated quick taps are ignored so only one share runs.
		if (Utils.isFastClick()) {
			return;
		}
		final IWXAPI api = WXAPIFactory.createWXAPI(
				activity, AppUtil.WEIXIN_APP_ID, true);
		api.registerApp(AppUtil.WEIXIN_APP_ID);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "没有安装微信", Toast.LENGTH_LONG).show();
		} else {
			final ShareMessage shareMessage = mInterface.getShareMessage();
			if (shareMessage != null) {
				// Slot 0 holds the image from getDataUrl, used as the full picture for image
				// shares. Slot 1 holds the image from getImgUrl, used as the thumbnail for both
				// types.
				final Bitmap[] bitmaps = new Bitmap[2];
				// Created on the calling thread, so the WeChat request is built and sent there
				// after the downloads finish.
				final Handler handler = new Handler() {// 图片下载完成后在主线程中发送分享
					public void handleMessage(Message msg) {
						WXMediaMessage message = new WXMediaMessage();
						message.title = shareMessage.getTitle();
						message.description = shareMessage.getDesc();
						// The type is compared case-insensitively with the enum names link and
						// image; any other type sends nothing.
						if (ShareMessage.TypeEnum.link.name().equalsIgnoreCase(
								shareMessage.getType())) {
							WXWebpageObject webObj = new WXWebpageObject();
							webObj.webpageUrl = shareMessage.getLink();
							message.mediaObject = webObj;
							message.setThumbImage(bitmaps[1]);
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.scene = scene;
							req.message = message;
							api.sendReq(req);
						}
						if (ShareMessage.TypeEnum.image.name()
								.equalsIgnoreCase(shareMessage.getType())) {
							WXImageObject webObj = new WXImageObject(bitmaps[0]);
							message.mediaObject = webObj;
							message.setThumbImage(bitmaps[1]);
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.scene = scene;
							req.message = message;
							api.sendReq(req);
						}
					};
				};
				// Both downloads run in sequence on a background thread, then an empty message
				// signals the handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						bitmaps[0] = AppUtil.getbitmap(shareMessage
								.getDataUrl());
						bitmaps[1] = AppUtil.getbitmap(shareMessage
								.getImgUrl());
						Message msg = new Message();
						handler.sendMessage(msg);
					}
				}).start();
			}
		}

	}

	@Override
	public void PaySucessCall() {
		Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
		// The page reloads so it shows the state after payment.
		webView.reload();
	}

	@Override
	public void PayFailCall() {
		// A failed or cancelled payment only shows a toast; the page is not reloaded.
		Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG).show();
	}
}
