/*
 * Shows the user's sign-in record for one month and lets them page between months. selectDate
 * holds a yyyy-MM-dd date, set to today in onCreate; onResume and the preStep and nextStep buttons
 * send its year-month prefix to the sign request. The request's handler stores the returned list
 * and userSign, then calls processView. processView redraws the header, the points total and a
 * progress image chosen by the number of entries, and opens the prize panel when a voucher came
 * back, which close hides again.
 */
package com.evtelin.yotaapp.activity.center.sign;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.UserSign;
import com.evtelin.yotaapp.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseActivity {

	/**
	 * Entries from body.list for the shown month; processView uses only its size.
	 */
	private List array;
	/**
	 * The month being shown, as yyyy-MM-dd; only its first seven characters, the yyyy-MM prefix,
	 * are sent to the server.
	 */
	private String selectDate;
	/**
	 * Parsed from body.userSign; its voucher, when present, drives the prize panel.
	 */
	private UserSign userSign;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_sign);
		setBackShow(true);
		setTitle("签到");
		selectDate = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
	}

	/**
	 * Steps selectDate back one month through Calendar, which clamps the day when the earlier
	 * month is shorter, then reloads; if parsing throws, the trace is printed, selectDate is
	 * unchanged and no request is sent.
	 */
	public void preStep(View view) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime((new SimpleDateFormat("yyyy-MM-dd"))
					.parse(selectDate));
			calendar.add(Calendar.MONTH, -1);
			selectDate = (new SimpleDateFormat("yyyy-MM-dd")).format(calendar
					.getTime());
			request(selectDate.substring(0, 7));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same as preStep but one month forward.
	 */
	public void nextStep(View view) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime((new SimpleDateFormat("yyyy-MM-dd"))
					.parse(selectDate));
			calendar.add(Calendar.MONTH, 1);
			selectDate = (new SimpleDateFormat("yyyy-MM-dd")).format(calendar
					.getTime());
			request(selectDate.substring(0, 7));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the month under the key yealMonth; the handler replaces array and userSign only when
	 * the JSON parses, and processView runs after both are set.
	 */
	public void request(String yealMonth) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("yealMonth", yealMonth);
		AppUtil.postRequest(AppUtil.cmd.sign.name(), param, activity, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					array = UserSign.jsonTransform(jsonObject.getJSONObject(
							"body").optJSONArray("list"));
					userSign = UserSign.json(jsonObject.getJSONObject("body")
							.optJSONObject("userSign"));
					processView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	public void close(View view) {
		activity.findViewById(R.id.prize).setVisibility(View.GONE);
	}

	private void processView() {
		activity.findViewById(R.id.sign_circle).setVisibility(View.VISIBLE);
		ImageView signImage = (ImageView) activity.findViewById(R.id.signImage);
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		ViewGroup.LayoutParams params = signImage.getLayoutParams();
		// Height is the screen width in pixels, minus 20dp converted by AppUtil.dip2px, times the
		// fixed factor 0.9077155824508321.
		params.height = (int) (0.9077155824508321 * (metric.widthPixels - AppUtil.dip2px(
				activity, 20.0F)));
		signImage.setLayoutParams(params);
		TextView headerTitle = (TextView) activity
				.findViewById(R.id.headerTitle);
		// Builds the header from selectDate's year (characters 0 to 3) and month (characters 5 and
		// 6) with 年 and 月 suffixes.
		String title = this.selectDate.substring(0, 4) + "年"
				+ selectDate.substring(5, 7) + "月";
		headerTitle.setText(title);
		TextView tocalPoint = (TextView) activity
				.findViewById(R.id.tocalPoint);
		// Each entry counts for ten points: seven entries show " 70 ".
		tocalPoint.setText(" " + array.size() * 10 + " ");
		// The background is picked by entry count; 31 reuses sign_30, and a count above 31 matches
		// no case, so the previous background stays.
		switch (array.size()) {
		case 0:
			signImage.setBackgroundResource(R.drawable.sign_0);
			break;
		case 1:
			signImage.setBackgroundResource(R.drawable.sign_1);
			break;
		case 2:
			signImage.setBackgroundResource(R.drawable.sign_2);
			break;
		case 3:
			signImage.setBackgroundResource(R.drawable.sign_3);
			break;
		case 4:
			signImage.setBackgroundResource(R.drawable.sign_4);
			break;
		case 5:
			signImage.setBackgroundResource(R.drawable.sign_5);
			break;
		case 6:
			signImage.setBackgroundResource(R.drawable.sign_6);
			break;
		case 7:
			signImage.setBackgroundResource(R.drawable.sign_7);
			break;
		case 8:
			signImage.setBackgroundResource(R.drawable.sign_8);
			break;
		case 9:
			signImage.setBackgroundResource(R.drawable.sign_9);
			break;
		case 10:
			signImage.setBackgroundResource(R.drawable.sign_10);
			break;
		case 11:
			signImage.setBackgroundResource(R.drawable.sign_11);
			break;
		case 12:
			signImage.setBackgroundResource(R.drawable.sign_12);
			break;
		case 13:
			signImage.setBackgroundResource(R.drawable.sign_13);
			break;
		case 14:
			signImage.setBackgroundResource(R.drawable.sign_14);
			break;
		case 15:
			signImage.setBackgroundResource(R.drawable.sign_15);
			break;
		case 16:
			signImage.setBackgroundResource(R.drawable.sign_16);
			break;
		case 17:
			signImage.setBackgroundResource(R.drawable.sign_17);
			break;
		case 18:
			signImage.setBackgroundResource(R.drawable.sign_18);
			break;
		case 19:
			signImage.setBackgroundResource(R.drawable.sign_19);
			break;
		case 20:
			signImage.setBackgroundResource(R.drawable.sign_20);
			break;
		case 21:
			signImage.setBackgroundResource(R.drawable.sign_21);
			break;
		case 22:
			signImage.setBackgroundResource(R.drawable.sign_22);
			break;
		case 23:
			signImage.setBackgroundResource(R.drawable.sign_23);
			break;
		case 24:
			signImage.setBackgroundResource(R.drawable.sign_24);
			break;
		case 25:
			signImage.setBackgroundResource(R.drawable.sign_25);
			break;
		case 26:
			signImage.setBackgroundResource(R.drawable.sign_26);
			break;
		case 27:
			signImage.setBackgroundResource(R.drawable.sign_27);
			break;
		case 28:
			signImage.setBackgroundResource(R.drawable.sign_28);
			break;
		case 29:
			signImage.setBackgroundResource(R.drawable.sign_29);
			break;
		case 30:
			signImage.setBackgroundResource(R.drawable.sign_30);
			break;
		case 31:
			signImage.setBackgroundResource(R.drawable.sign_30);
			break;
		}
		// The prize panel opens only when a voucher came back; it is not hidden here, so it stays
		// up until close is tapped.
		if (userSign != null && userSign.getVoucher() != null) {
			TextView money = (TextView) activity.findViewById(R.id.money);
			money.setText(userSign.getVoucher().getMoney() + "元");
			activity.findViewById(R.id.prize).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("sign");
		// Reloads the shown month on every resume, not only the first.
		request(selectDate.substring(0, 7));
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("sign");
	}
}
