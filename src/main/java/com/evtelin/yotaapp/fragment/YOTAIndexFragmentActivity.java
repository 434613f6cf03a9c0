/*
 * Hosts the shop's home page in a WebView inside a tab, wrapped in a native navigation bar, a
 * JavaScript bridge named "yota" and WeChat sharing. Each onResume calls initView, which redraws
 * the nav icons from the stored user and loads the start URL with a freshly encrypted token
 * header. It also calls initFirst, which shows the one-time agreement dialog. The WebViewClient
 * drives loadingHandler, so a loading dialog shows while a page loads. After every finished page,
 * requestWindow fetches popup settings and may show an image popup one second later. Sharing
 * downloads two bitmaps on a worker thread, then builds and sends the WeChat request back on the
 * main thread.
 */
package com.evtelin.yotaapp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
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
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.activity.login.LoginActivity;
import com.evtelin.yotaapp.bean.ShareMessage;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.bean.WindowPopup;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.DESCoder;
import com.evtelin.yotaapp.util.FinalBitmapUtil;
import com.evtelin.yotaapp.util.Utils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited activity and view fields; every method here dereferences them, so it
 * must only run after the fragment is attached and its view is created.
 */
public class YOTAIndexFragmentActivity extends FragmentBaseActivity {
	/**
	 * Created once, on the first initView. While it is null, the WebView, cookies and bridge have
	 * not been set up yet.
	 */
	WeixinShareBaseActivity weixinShareBaseActivity = null;
	/**
	 * The object exposed to page JavaScript as "yota". It also supplies the ShareMessage that
	 * weixinFriendCircleShareThis sends.
	 */
	private WebAPPInterface mInterface;

	/**
	 * The current loading dialog. Null means none is showing, which is how loadingHandler avoids
	 * stacking one dialog per redirect.
	 */
	Dialog dialog = null;
	AlertDialog agreementDialog = null;// 首次使用的协议对话框，同时只显示一个
	/**
	 * what 1 opens the dialog only when none exists, then swaps its content for the loading
	 * layout. what 0 dismisses it and clears the field so the next page start can open a new one.
	 */
	final Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1 && dialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				View linearLayout = LinearLayout.inflate(activity, R.layout.loading, null);
				dialog = builder.show();
				dialog.setContentView(linearLayout);

			} else if (msg.what == 0) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		}
	};

	private void Login() {
		Intent loginActivity = new Intent(activity, LoginActivity.class);
		activity.startActivity(loginActivity);

	}

	/**
	 * Re-reads the user on every call, including after each popup request, so the icons follow
	 * notification and message flags from the server. The right icon picks one of four drawables:
	 * for example, a VIP user with isHaveMessage "1" gets vipzxkfon, and a logged-out user gets
	 * zxkf.
	 */
	private void RefreshNav() {
		User user = AppUtil.CurrentUser(activity);
		ImageView leftImageView = (ImageView) view.findViewById(R.id.nav_left_image);
		leftImageView.setImageResource((user != null && "1".equals(user.getIsHaveNotify())) ? R.drawable.smson : R.drawable.sms);
		setLeftImageView(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the user at click time rather than capturing it, so a login made after the
				// icons were drawn is honoured.
				User user = AppUtil.CurrentUser(activity);
				if (user == null) {
					Login();
				} else {
					Intent mainIntent = new Intent(activity, WebActivity.class);
					mainIntent.putExtra("title", "");
					mainIntent.putExtra("url", "https://weixin.shop.example/center/messageIndex/");
					activity.startActivity(mainIntent);
				}
			}
		});
		int onmessageImage = R.drawable.zxkf;
		if (user != null) {
			if (user.getIsVip() == 1) {
				if ("1".equals(user.getIsHaveMessage())) {
					onmessageImage = R.drawable.vipzxkfon;
				} else {
					onmessageImage = R.drawable.vipzxkf;
				}
			} else {
				if ("1".equals(user.getIsHaveMessage())) {
					onmessageImage = R.drawable.zxkfon;
				} else {
					onmessageImage = R.drawable.zxkf;
				}
			}
		}
		ImageView rightImageView = (ImageView) view.findViewById(R.id.nav_right_image);
		rightImageView.setImageResource(onmessageImage);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				User user = AppUtil.CurrentUser(activity);
				if (user != null) {
					YSFUserInfo userInfo = new YSFUserInfo();
					userInfo.userId = user.getId() + "";
					// JSONObject.quote escapes and wraps the combined name. For example, nickname
					// Ann with card Gold becomes the JSON string "Ann(Gold)".
					userInfo.data = String.format("[{\"key\":\"real_name\", \"value\":%s}," + "{\"key\":\"mobile_phone\", \"value\":\"%s\"}," + "{\"key\":\"avatar\", \"value\":\"%s\"}]", JSONObject.quote(user.getNickName() + "(" + user.getMemberCardName() + ")"), user.getPhone(), user.getHead());
					Unicorn.setUserInfo(userInfo);
				} else {
					// Logged-out users pass null, which replaces any identity set by an earlier
					// click.
					Unicorn.setUserInfo(null);
				}
				String title = "在线客服";
				ConsultSource source = new ConsultSource("http://back.shop.example", "示例商城", "示例商城");
				Unicorn.openServiceActivity(activity, title, source);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_web, container, false);
		onCreateViewFragment(this, view);
		setBackShow(false);
		setTitleImage(R.drawable.yotalogo);
		return view;
	}

	/**
	 * Sends the current page's share message to WeChat. scene is copied unchanged into the
	 * request. Rapid repeat taps are dropped by Utils.isFastClick, and nothing is sent when the
	 * bridge has no share message.
	 */
	public void weixinFriendCircleShareThis(final int scene) {
		if (Utils.isFastClick()) {
			return;
		}

		final IWXAPI api = WXAPIFactory.createWXAPI(activity, AppUtil.WEIXIN_APP_ID, true);
		api.registerApp(AppUtil.WEIXIN_APP_ID);

		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity, "没有安装微信", Toast.LENGTH_LONG).show();
		} else {
			final ShareMessage shareMessage = mInterface.getShareMessage();
			if (shareMessage != null) {
				// Index 0 holds the full image from getDataUrl and is used only for image shares.
				// Index 1 holds the thumbnail from getImgUrl and is used for both share types.
				final Bitmap[] bitmaps = new Bitmap[2];
				
				// Created on the calling thread, so the message is built and sent there once both
				// downloads finish.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {

						WXMediaMessage message = new WXMediaMessage();
						message.title = shareMessage.getTitle();
						message.description = shareMessage.getDesc();

						// The type is compared case-insensitively with the enum names. Any other
						// type sends nothing.
						if (ShareMessage.TypeEnum.link.name().equalsIgnoreCase(shareMessage.getType())) {
							WXWebpageObject webObj = new WXWebpageObject();
							webObj.webpageUrl = shareMessage.getLink();
							message.mediaObject = webObj;
							message.setThumbImage(bitmaps[1]);
							
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.scene = scene;
							req.message = message;
							api.sendReq(req);
						}

						if (ShareMessage.TypeEnum.image.name().equalsIgnoreCase(shareMessage.getType())) {
							WXImageObject webObj = new WXImageObject(bitmaps[0]);
							message.mediaObject = webObj;
							message.setThumbImage(bitmaps[1]);

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.scene = scene;
							req.message = message;
							api.sendReq(req);
						}
					}
				};
				// The bitmaps are fetched over the network, so they are loaded off the thread that
				// owns the handler. The empty message only signals that both array slots are
				// filled.
				new Thread(new Runnable() {
					@Override
					public void run() {
						bitmaps[0] = AppUtil.getbitmap(shareMessage.getDataUrl());
						bitmaps[1] = AppUtil.getbitmap(shareMessage.getImgUrl());
						Message msg = new Message();
						handler.sendMessage(msg);
					}
				}).start();
			}
		}
	}


	/**
	 * Runs on every resume. Only the null-guarded block is one-time setup; the header, settings,
	 * client and page load are redone each time, so returning to the tab reloads the start page
	 * with a new token.
	 */
	private void initView(View rootView) {

		RefreshNav();
		if (weixinShareBaseActivity == null) {
			// Anonymous subclass that routes its share callback to this fragment's
			// weixinFriendCircleShareThis.
			weixinShareBaseActivity = new WeixinShareBaseActivity() {
				{ activity = YOTAIndexFragmentActivity.this.activity; }// 分享对话框与返回使用标签页所在的页面
				@Override
				public void weixinFriendCircleShare(int scene) {
					weixinFriendCircleShareThis(scene);

				}
			};
			weixinShareBaseActivity.requestUrl = "https://weixin.shop.example";
			weixinShareBaseActivity.webView = (WebView) rootView.findViewById(R.id.webView);
			CookieManager cookieManager = CookieManager.getInstance();
			// Lollipop and later need third-party cookies enabled per WebView; earlier versions
			// only have the global accept flag.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.setAcceptThirdPartyCookies(weixinShareBaseActivity.webView, true);
			} else {
				cookieManager.setAcceptCookie(true);
			}
			mInterface = new WebAPPInterface(activity, weixinShareBaseActivity.webView, weixinShareBaseActivity);
		}
		User user = AppUtil.CurrentUser(activity);
		Map<String, String> extraHeaders = new HashMap<String, String>();
		// The plain text is userKey, the current millis and "api" joined by underscores. For
		// example, a logged-out user gives "-1_<millis>_api", which is then DES-encrypted.
		extraHeaders.put("token", DESCoder.encrypt((user != null ? user.getUserKey() : -1) + "_" + System.currentTimeMillis() + "_api"));
		try {
			String userAgent = weixinShareBaseActivity.webView.getSettings().getUserAgentString();
			// The contains check stops the suffix being appended again on every resume, because
			// the same WebView keeps its settings.
			if (userAgent != null && !userAgent.contains("yotaUserAgent")) {
				weixinShareBaseActivity.webView.getSettings().setUserAgentString(userAgent + " yota_android yotaUserAgent/" + activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
			}
		} catch (Exception ex) {
			// If the package lookup fails, the user agent is left as it was and loading continues.
			ex.printStackTrace();
		}
		weixinShareBaseActivity.webView.getSettings().setJavaScriptEnabled(true);
		weixinShareBaseActivity.webView.getSettings().setDomStorageEnabled(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			weixinShareBaseActivity.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// The token header goes only with this initial request. Later in-app links use
		// loadUrl(url) without extra headers.
		weixinShareBaseActivity.webView.loadUrl(weixinShareBaseActivity.requestUrl, extraHeaders);
		weixinShareBaseActivity.swipeLayoutInitCal((SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container));
		weixinShareBaseActivity.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		weixinShareBaseActivity.webView.requestFocus();
		weixinShareBaseActivity.webView.addJavascriptInterface(mInterface, "yota");
		weixinShareBaseActivity.webView.setWebViewClient(new WebViewClient() {
			// Page start and finish only post messages, so all dialog changes happen inside
			// loadingHandler.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingHandler.sendEmptyMessage(1);
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingHandler.sendEmptyMessage(0);
				// Runs after every finished page, including in-app navigations, so the popup check
				// repeats per page.
				requestWindow();
			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL whose path contains "/login" opens the native login screen instead. A
				// malformed URL is logged and falls through to the host check.
				URL httpUrl;
				try {
					httpUrl = new URL(url);
					if (httpUrl.getPath().contains("/login")) {
						Login();
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// App hosts stay in this WebView, and other URLs go to the system via ACTION_VIEW.
				// If no app can handle one, the exception is only logged. Returning true always
				// means the WebView never navigates on its own.
				if (weixinShareBaseActivity.isAppHost(url)) {
					view.loadUrl(url);
				} else {
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Posts the windowModule command for the productsCategory page. A missing body in the response
	 * throws JSONException, which is logged. The nav is refreshed before the popup check, so icons
	 * update even when no popup is configured.
	 */
	private void requestWindow() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pageName", "productsCategory");
		AppUtil.postRequest(AppUtil.cmd.windowModule.name(), param, activity, new Handler() {
			public void handleMessage(android.os.Message msg) {
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					JSONObject popupWindowJsonObject = json.getJSONObject("body").optJSONObject("popupWindow");
					RefreshNav();
					if (popupWindowJsonObject != null) {
						final WindowPopup windowPopup = new WindowPopup();
						windowPopup.setCanClose(popupWindowJsonObject.optInt("canClose"));
						windowPopup.setPic(popupWindowJsonObject.optString("pic"));
						windowPopup.setUrl(popupWindowJsonObject.optString("url"));
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (windowPopup != null) {
									popupWindowShow(windowPopup);
								}
							}
						}, 1000);// 1秒后执行Runnable中的run方法
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});
	}

	/**
	 * Shows a full-screen, focusable popup over a translucent black backdrop, holding the promo
	 * image and a close button.
	 */
	private void popupWindowShow(final WindowPopup windowPopup) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.pop_window, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		popupWindow.setContentView(contentView);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);

		ImageView loadingImage = (ImageView) contentView.findViewById(R.id.loadingImage);
		ViewGroup.LayoutParams para = loadingImage.getLayoutParams();
		// Keeps a 3:4 width-to-height ratio for an image that is the screen width minus 60dp. For
		// example, 1080px wide at 3x density gives 1080 - 180 = 900, so 900 * 400 / 300 = 1200px
		// high.
		para.height = (int) ((metric.widthPixels - AppUtil.dip2px(activity, 60)) * 400d / 300d);
		loadingImage.setLayoutParams(para);
		FinalBitmapUtil.FinalBitmapCreate(activity).display(loadingImage, windowPopup.getPic());
		contentView.findViewById(R.id.popupclose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		// Tapping the image always closes the popup. It opens the URL only if it is longer than
		// five characters, which filters out empty or placeholder values.
		contentView.findViewById(R.id.loadingImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				if (windowPopup != null && windowPopup.getUrl() != null && windowPopup.getUrl().length() > 5) {
					Intent mainIntent = new Intent(activity, WebActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mainIntent.putExtra("url", windowPopup.getUrl());
					activity.startActivity(mainIntent);
				}
			}
		});
		// optInt returns 0 when canClose is absent, so a missing flag also hides the close button.
		if (windowPopup != null && windowPopup.getCanClose() == 0) {
			contentView.findViewById(R.id.popupclose).setVisibility(View.GONE);
		}
		// Skips showing when the activity is finishing or the fragment has no view to anchor the
		// popup on.
		if (activity != null && !activity.isFinishing()) {
			if (view != null) {
				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			}
		}
	}

	/**
	 * Left empty, so switching tabs does nothing here; reloading happens only in onResume.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
	}

	/**
	 * onPageStart is paired with onPageEnd in onPause so each visible period is recorded once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("aboutIndex");
		initView(view);
		initFirst();
	}

	private void initFirst() {
		// The dialog keeps appearing until the preference holds "1". The isShowing check stops a
		// second copy when the fragment resumes while one is already open.
		if (!"1".equalsIgnoreCase(AppUtil.getSharedPreferences(activity, "isFirst")) && (agreementDialog == null || !agreementDialog.isShowing())) {
			TextView textView = new TextView(activity);
			textView.setText(Html.fromHtml(getResources().getString(R.string.user_agreement)));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mainIntent = new Intent(activity, WebActivity.class);
					mainIntent.putExtra("title", "");
					mainIntent.putExtra("url", "https://weixin.shop.example/art/140/");
					activity.startActivity(mainIntent);
				}
			});

			LinearLayout linearLayout = new LinearLayout(activity);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.addView(textView);

			// Must run after addView, because only then does the TextView have LinearLayout
			// params, which are margin params. Before that the call does nothing. The values are
			// raw pixels.
			setMargins(textView, 40, 0, 40, 40);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setView(linearLayout);
			builder.setMessage("请阅读并同意以下条款");
			// Not cancelable, so the only way out is the positive button, which saves the flag.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.readok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppUtil.setSharedPreferences(activity, "isFirst", "1");
					dialog.dismiss();
				}
			});
			agreementDialog = builder.show();
		}

	}

	/**
	 * Does nothing when the view's params are not MarginLayoutParams, including when it has no
	 * params yet.
	 */
	public static void setMargins(View v, int l, int t, int r, int b) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("aboutIndex");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a loading dialog that is still open when the fragment is destroyed, so it does
		// not outlive its window.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
