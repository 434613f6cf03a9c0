/*
 * Hosts a web page inside a tab and links it to native features. onResume runs initView each time.
 * initView creates the share helper, the cookie settings and the JavaScript interface only once,
 * then reloads the page with a fresh token header. The WebViewClient drives a loading dialog
 * through loadingHandler, sends login paths to LoginActivity, keeps the app's own hosts inside the
 * WebView and hands other links to the system. Share requests from the page come back through the
 * helper into weixinFriendCircleShareThis, and onActivityResult can store addressUrl so the next
 * initView loads it once.
 */
package com.evtelin.yotaapp.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.FragmentBaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.WeixinShareBaseActivity;
import com.evtelin.yotaapp.activity.WebAPPInterface;
import com.evtelin.yotaapp.activity.login.LoginActivity;
import com.evtelin.yotaapp.bean.ShareMessage;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.DESCoder;
import com.evtelin.yotaapp.util.Utils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class FindFragmentActivity extends FragmentBaseActivity {
	
	/**
	 * Created in the one-time setup, registered on the page under the name yota, and also asked
	 * for the share message.
	 */
	private WebAPPInterface mInterface;
	/**
	 * Null until the first initView; that null check is what limits the setup block to one run.
	 */
	WeixinShareBaseActivity weixinShareBaseActivity = null;
	Dialog dialog = null;// loading 加载
	/**
	 * Set by onActivityResult, used by the next page load in initView, then cleared there.
	 */
	String addressUrl = null;// 选了地址后，恢复时载入一次的网址

	/**
	 * scene is copied unchanged into each request and selects where the share goes.
	 */
	public void weixinFriendCircleShareThis(final int scene) {
		// Repeated quick taps return without sharing.
		if (Utils.isFastClick()) {
			return;
		}
		// APP_ID 替换为你的应用从官方网站申请到的合法appId
		IWXAPI api = WXAPIFactory.createWXAPI(activity, AppUtil.WEIXIN_APP_ID, true);
		api.registerApp(AppUtil.WEIXIN_APP_ID);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity, "没有安装微信", Toast.LENGTH_LONG).show();
			return;
		}

		final ShareMessage shareMessage = mInterface.getShareMessage();

		if (shareMessage != null) {
			// Index 0 holds the image from the data URL, used only for image shares; index 1 holds
			// the thumbnail from the image URL, used by both share types.
			final Bitmap bitmaps[] = new Bitmap[2];

			// Created on the calling thread so the request is built there after the worker thread
			// finishes both downloads; the message carries no content.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					WXMediaMessage msgMedia = new WXMediaMessage();

					msgMedia.title = shareMessage.getTitle();
					msgMedia.description = shareMessage.getDesc();
					// The type is matched case-insensitively; a type that is neither link nor
					// image sends nothing.
					if (ShareMessage.TypeEnum.link.name().equalsIgnoreCase(shareMessage.getType())) {
						WXWebpageObject webObj = new WXWebpageObject();
						webObj.webpageUrl = shareMessage.getLink();
						msgMedia.mediaObject = webObj;
						msgMedia.setThumbImage(bitmaps[1]);
						// 构造一个Req
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.scene = scene;
						req.message = msgMedia;
						// 调用api接口发送数据到微信
						api.sendReq(req);
					}
					if (ShareMessage.TypeEnum.image.name().equalsIgnoreCase(shareMessage.getType())) {
						WXImageObject webObj = new WXImageObject(bitmaps[0]);
						msgMedia.mediaObject = webObj;
						msgMedia.setThumbImage(bitmaps[1]);
						// 构造一个Req
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.scene = scene;
						req.message = msgMedia;
						// 调用api接口发送数据到微信
						api.sendReq(req);
					}

				};
			};
			// 从远程获取图片资源
			new Thread(new Runnable() {
				public void run() {
					// Both downloads run one after the other off the main thread, and the handler
					// is signalled only after the second one.
					bitmaps[0] = AppUtil.getbitmap(shareMessage.getDataUrl());
					bitmaps[1] = AppUtil.getbitmap(shareMessage.getImgUrl());
					Message msg = new Message();
					handler.sendMessage(msg);
				};

			}).start();

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_web, container, false);
		onCreateViewFragment(this,view);
		this.setTitle("健康管理");

		this.setBackShow(false);

		return view;
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs result code 200 and a positive addressId; the default of -1 means no address came
		// back.
		if (200 == resultCode && data != null && data.getLongExtra("addressId", -1) > 0) {
			if ("addressSelect".equalsIgnoreCase(weixinShareBaseActivity.webParamDic.get("method"))) {// 选择收货地址
				// 接着的 onResume 载入这个网址
				addressUrl = String.format(weixinShareBaseActivity.requestUrl.contains("?") ? "%s&addressId=%s" : "%s?addressId=%s", weixinShareBaseActivity.requestUrl, data.getLongExtra("addressId", -1) + "");
			}
		}
	};

	private void initView(View view) {
		if(weixinShareBaseActivity==null){
			weixinShareBaseActivity = new WeixinShareBaseActivity() {
				{ activity = FindFragmentActivity.this.activity; }// 分享对话框与返回使用标签页所在的页面
				
				public void weixinFriendCircleShare(int scene) {
					weixinFriendCircleShareThis(scene);
				};
			};
			weixinShareBaseActivity.requestUrl = "https://weixin.appsite.example/healthydata/?canNotLogin=";
			weixinShareBaseActivity.webView = (WebView) view.findViewById(R.id.webView);

					CookieManager cookieManager = CookieManager.getInstance();
					// From Lollipop on, third-party cookies are allowed per WebView; older
					// versions only get the global cookie switch.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						cookieManager.setAcceptThirdPartyCookies(weixinShareBaseActivity.webView, true);
					} else {
						cookieManager.setAcceptCookie(true);
					}
					mInterface = new WebAPPInterface(activity, weixinShareBaseActivity.webView, weixinShareBaseActivity);
		}

		

		User user = AppUtil.CurrentUser(activity);

		Map<String, String> extraHeaders = new HashMap<String, String>();
		// The token is the user key, or -1 when nobody is logged in, joined with the current time
		// in milliseconds and the suffix _api, then encrypted; it is rebuilt on every resume.
		extraHeaders.put("token", DESCoder.encrypt((user != null?user.getUserKey():-1) + "_" + System.currentTimeMillis() + "_api"));

		try {
			String userAgent = weixinShareBaseActivity.webView.getSettings().getUserAgentString();// 默认的User Agent
			// The same WebView keeps its settings across resumes, so the marker check stops the
			// suffix from being added twice.
			if (userAgent != null && !userAgent.contains("yotaUserAgent")) {
				weixinShareBaseActivity.webView.getSettings().setUserAgentString(userAgent + " yota_android yotaUserAgent/" + (activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getPackageName(), 0)).versionName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		weixinShareBaseActivity.webView.getSettings().setJavaScriptEnabled(true);
		weixinShareBaseActivity.webView.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			weixinShareBaseActivity.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// Loads the stored address URL if one is set, otherwise the base URL; clearing addressUrl
		// makes later resumes load the base URL.
		weixinShareBaseActivity.webView.loadUrl(addressUrl != null ? addressUrl : weixinShareBaseActivity.requestUrl, extraHeaders);
		addressUrl = null;

		weixinShareBaseActivity.swipeLayoutInitCal((SwipeRefreshLayout) view.findViewById(R.id.swipe_container));

		// 滚动条样式
		weixinShareBaseActivity.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		weixinShareBaseActivity.webView.requestFocus();
		// 给JS一个接口
		weixinShareBaseActivity.webView.addJavascriptInterface(mInterface, "yota");
		weixinShareBaseActivity.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// what 1 asks loadingHandler to show the dialog, and what 0 asks it to dismiss the
				// dialog.
				loadingHandler.sendEmptyMessage(1);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingHandler.sendEmptyMessage(0);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果打开网址为登录网址，则跳转登录页面
				try {
					URL httpUrl = new URL(url);
					// Any URL whose path contains /login opens the native login screen and is not
					// loaded.
					if (httpUrl.getPath().contains("/login")) {
						Intent mainIntent = new Intent(activity, LoginActivity.class);
						activity.startActivity(mainIntent);
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Every branch returns true, so the WebView never loads a link on its own: app
				// hosts are loaded explicitly and all other links go to an external app.
				if (weixinShareBaseActivity.isAppHost(url)) {
					view.loadUrl(url);// 否则
				} else {
					try {
						// If no app can open the link, the failure is caught and logged.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
	}

	final Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			// dialog also serves as the shown flag: a second page start while it is showing is
			// ignored, and a page finish with no dialog does nothing.
			if (msg.what == 1 && dialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				View layout = LinearLayout.inflate(activity, R.layout.loading, null);
				dialog = builder.show();
				// The loading layout replaces the builder's default content after show.
				dialog.setContentView(layout);

			} else if (msg.what == 0 && dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("healthydataIndex");
		// initView runs on every resume, so the page reloads whenever the tab comes back.
		initView(view);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("healthydataIndex");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still open so it does not outlive the fragment.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
