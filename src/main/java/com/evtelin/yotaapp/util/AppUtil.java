/*
 * Shared helpers for the app: posting commands to the server, keeping the logged-in user in the
 * private preferences file, storing settings, and converting sizes. postRequest builds the request
 * on the calling thread and runs post on a pooled thread. It then hands the reply text back to the
 * main thread, where reply checks it, saves any returned user and notifies the caller's handler.
 * CurrentUser reads that saved user back, parsing it again only when the stored text changes.
 */
package com.evtelin.yotaapp.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evtelin.yotaapp.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用公共方法：服务器请求、当前用户、配置存储与尺寸换算。
 */
public class AppUtil {

	/** 服务器地址（设置项 yota.server，默认为商城的地址） */
	public static String serverUrl = System.getProperty("yota.server", "https://api.shop.example/app/");
	/** 友盟key */
	public static String UMENG_APPKEY = "yotaapp";
	/** 微信开放平台的应用 AppID */
	public static final String WEIXIN_APP_ID = "WEIXIN_APP_ID";
	/** 渠道 */
	public static String UMENG_CHANNEL = "android";
	/** 推送客户端标示，由推送服务写入 */
	public static String App_Clientid = "";

	/**
	 * One preferences file holds both the current user, under USER, and the values set through
	 * setSharedPreferences. The test base writes the user to this same file and key directly, so
	 * renaming either breaks it.
	 */
	private static final String PREFERENCES = "yotaapp";
	private static final String USER = "user";
	/**
	 * A cached pool, so a request that finds no idle thread gets a new one and requests never
	 * queue behind each other. The test base reads this field by the name executor through
	 * reflection to wait for requests in flight.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * userText and user cache the last parsed user: user is always the result of parsing exactly
	 * the text in userText, and CurrentUser reparses only when the stored text differs.
	 */
	private static String userText;
	private static User user;

	/** 服务器命令 */
	public static enum cmd {
		/**
		 * postRequest appends its cmd string to serverUrl, so a name passed there reaches the
		 * server as the last path segment, spelled and cased exactly as written here.
		 */
		activity, activityClose, activityList, activitySubmit, addressCreate, addressDefaultSeting, addressDel,
		addressLibSearch, addressNearby, addresslist, appointMentNew, appointMentStartTime,
		appointmentMultipleForUserMeal, appointmentMultipleForUserMealSubmit, appointmentReservation,
		balanceUserMeal, channelContent, code, commonlogin, dummyCardList, editAddress, editNickName, editPwd,
		expertIndex, follow, followCannel, followList, healthyData, healthyDateSave, historyAppointmentReservation,
		invoiceDetailed, invoiceDrawBillOrdersList, invoiceHistoryList, invoiceLastRecord, invoiceSubmit,
		mePointList, mealplandate, mealplansubmit, memberCardList, mindCardBuy, mindCardCanBuyList,
		mindCardOrderShare, mindCardOrdersForMeList, mindCardOrdersOpen, mindCardOrdersSendOutList,
		moneyDetailedList, moneyRecharge, notificationList, onlineMessageList, onlineMessageSubmit,
		onlineRechargeList, order, orderSubmit, ordercannel, orderlist, planIndex, productsCategory,
		productsIndex, productsList, quicklogin, rechargeOrdersCreate, reservationList, resetPassword, sign,
		teacherContentList, teacherList, userReg, usermealAddressChange, usermealCannel, voucherExchange,
		voucherList, windowModule
	}

	/** 验证码类型，序号即 code 命令的 style */
	public static enum styleCodeEnum {
		/**
		 * The existing comment ties each constant's ordinal to the code command's style, giving
		 * Reg 0, ResetPassword 1 and Login 2. Inserting or reordering constants changes what the
		 * server receives.
		 */
		Reg, ResetPassword, Login
	}

	/**
	 * 向服务器发送命令。请求在后台线程执行；成功（state=1）时在主线程以 what=1、obj=返回文本通知 handler，
	 * 并保存返回的 body.user 为当前用户；被拒绝或网络失败时提示，不通知 handler。
	 */
	public static void postRequest(final String cmd, Map<String, Object> param, final Activity activity, final Handler handler) {
		// The user key is read on the calling thread; with nobody logged in the request carries -1
		// as its key. The request text is built here, before the hand-off, so the worker thread
		// touches neither the preferences nor the activity.
		User current = CurrentUser(activity);
		final String request = new BodyRequest(activity, current == null ? "-1" : current.getUserKey(), cmd, param).toString();
		// Replies come back through a handler on the main looper because reply shows toasts, which
		// need a looper thread.
		final Handler main = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// reply stays null on any I/O failure, including a non-200 status thrown by post,
				// and reply then reports it as a network failure.
				String reply = null;
				try {
					// The address is serverUrl followed directly by the command, so serverUrl must
					// end with a slash: a base ending in a slash and the command sign give the
					// base followed by sign.
					reply = post(serverUrl + cmd, request);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Copied into a final local because the inner Runnable can only capture final
				// variables, and reply is assigned inside the try.
				final String text = reply;
				main.post(new Runnable() {
					@Override
					public void run() {
						reply(text, activity, handler);
					}
				});
			}
		});
	}

	/**
	 * Sends request as a UTF-8 JSON body and returns the whole response body decoded as UTF-8. Any
	 * status other than 200 becomes an IOException, so callers see server errors and network
	 * errors alike. Connecting may wait up to 15 seconds and each read up to 30.
	 */
	private static String post(String url, String request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		// The body must be written before the response code is asked for, because getResponseCode
		// sends the request, after which the output stream can no longer be used.
		OutputStream out = connection.getOutputStream();
		out.write(request.getBytes("UTF-8"));
		out.close();
		if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
		InputStream in = connection.getInputStream();
		// Chunks of up to 4096 bytes are appended until read signals the end of the stream, so the
		// whole body is held in memory at once.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}

	/**
	 * Runs on the main thread. Null text gets the network toast, and text that is not JSON gets
	 * the data-error toast. A state other than 1 shows the server's message, or a default when it
	 * has none. Only the success case messages the handler, and a null handler is allowed.
	 */
	private static void reply(String text, Activity activity, Handler handler) {
		if (text == null) {
			Toast.makeText(activity, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			JSONObject json = new JSONObject(text);
			// optInt gives 0 when state is missing or not numeric, so such replies count as
			// refusals.
			if (json.optInt("state") != 1) {
				Toast.makeText(activity, json.optString("message", "请求失败"), Toast.LENGTH_LONG).show();
				return;
			}
			JSONObject body = json.optJSONObject("body");
			// Any successful reply carrying body.user replaces the stored user, so CurrentUser
			// sees new text on its next call and reparses it. commit writes synchronously, so the
			// new user is stored before the handler runs.
			if (body != null && body.optJSONObject("user") != null) {
				activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
						.putString(USER, body.getJSONObject("user").toString()).commit();
			}
		} catch (JSONException e) {
			Toast.makeText(activity, "服务器返回数据错误", Toast.LENGTH_LONG).show();
			return;
		}
		// The message's obj is the full reply text, not the parsed body, so handlers parse it
		// themselves.
		if (handler != null) handler.sendMessage(handler.obtainMessage(1, text));
	}

	/** 当前登录用户，未登录时为 null */
	public static User CurrentUser(Activity activity) {
		// The stored JSON text decides the result, and the static fields only avoid reparsing.
		// With no stored text the result is null even if a user was cached earlier, which is how
		// CurrentUserExit takes effect.
		String text = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(USER, null);
		if (text == null) return null;
		if (!text.equals(userText)) {
			try {
				user = User.jsonTransform(new JSONObject(text));
				userText = text;
			} catch (JSONException e) {
				// Text that fails to parse returns null without updating the cache, so it is
				// parsed again on every call.
				return null;
			}
		}
		return user;
	}

	/** 退出登录 */
	public static void CurrentUserExit(Activity activity) {
		// Only the stored text is removed; the static cache keeps its old user, but CurrentUser
		// returns null before reading it.
		activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(USER).commit();
	}

	/**
	 * Values share the file with the stored user, so the key user here would overwrite the current
	 * user. commit writes synchronously.
	 */
	public static void setSharedPreferences(Activity activity, String key, String value) {
		activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * Returns null when the key was never set.
	 */
	public static String getSharedPreferences(Activity activity, String key) {
		return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
	}

	/**
	 * Adding 0.5 before truncating rounds positive values to the nearest pixel: 10.3 dp at density
	 * 2.0 gives 20.6 + 0.5 = 21.1, so 21.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Same rounding the other way: 45 px at density 3.0 gives 15 + 0.5 = 15.5, so 15.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/** 下载图片（阻塞，勿在主线程调用），失败时为 null */
	public static Bitmap getbitmap(String url) {
		// Every failure, from a bad address to a refused connection, returns null, and
		// decodeStream also returns null for data it cannot decode. The connect wait is capped at
		// 15 seconds.
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/** 按屏幕宽度与给定的宽高比设置视图高度 */
	public static void LayoutParams(Activity activity, View view, ViewGroup.LayoutParams layoutParams, float height, float width) {
		// Only the height changes: it is the screen width scaled by height/width. Height 9 and
		// width 16 on a 1080-pixel-wide screen give 1080 * 9 / 16 = 607.5, truncated to 607. width
		// must be non-zero.
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		layoutParams.height = (int) (metric.widthPixels * height / width);
		view.setLayoutParams(layoutParams);
	}

	public static boolean ensureBLESupported(Activity activity) {
		// Reports whether the device declares Bluetooth LE support, not whether Bluetooth is
		// switched on.
		return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public static boolean isBLEEnabled(Activity activity) {
		BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
		// A missing Bluetooth service or adapter counts as not enabled rather than raising an
		// error.
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/** 应用进程是否在运行 */
	public static boolean isAppAlive(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Whole process names are compared exactly, so a process whose name adds a suffix to the
		// package name does not count. A null list from the system means false.
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes == null) return false;
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(packageName)) return true;
		}
		return false;
	}
}
