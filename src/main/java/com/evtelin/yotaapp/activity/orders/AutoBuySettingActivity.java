/*
 * Lets the user pick a start date and a weekly-support switch for an automatic meal plan, then
 * passes both to OrdersAppointMentActivity. onCreate reads the product ids and calls request,
 * whose server reply supplies the earliest start date. That reply also binds the date picker and
 * limits it to the range from that date to thirty days from now. The time field is the shared
 * state: datePickerShow and submitClick refuse to act until it holds a date, and datePickerConfirm
 * overwrites it with the picked day.
 */
package com.evtelin.yotaapp.activity.orders;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.view.UISwitch;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AutoBuySettingActivity extends BaseActivity {
	
	private String productsId;
	private String productPlanId;
	private String time;
	/**
	 * Display and parse format for time; submitClick later replaces the year, month and day
	 * markers it contains to build a dash-separated date.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	/**
	 * Used for the picker's maximum date; request resets it to now before adding thirty days, so
	 * repeated replies do not push the limit further out.
	 */
	Calendar calendar = Calendar.getInstance();
	DatePicker datePicker;
	UISwitch uiswitch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_buy_setting);
		productsId = this.getIntent().getStringExtra("productsId");
		productPlanId = this.getIntent().getStringExtra("productPlanId");
		uiswitch = (UISwitch) findViewById(R.id.uiswitch);
		// The switch starts on, so isSupportWeek is sent as 1 unless the user turns it off; each
		// click flips the state by hand.
		uiswitch.setCheck(true);
		uiswitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				uiswitch.setCheck(!uiswitch.check);
			}
		});
		setBackShow(true);
		setTitle("自动排餐");
		request();
	}

	private void request() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("productPlanId", productPlanId + "");
		AppUtil.postRequest(AppUtil.cmd.appointMentStartTime.name(), param, activity,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							String response = (String) msg.obj;
							JSONObject result = new JSONObject(response);
							JSONObject body = result.optJSONObject("body");
							String startTime = body.optString("startTime");
							calendar.setTime(new Date());
							datePicker = (DatePicker) activity.findViewById(R.id.datePicker);
							datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
							time = startTime;
							((TextView)activity.findViewById(R.id.time)).setText(time);
							datePicker.setMinDate(simpleDateFormat.parse(time).getTime());
							calendar.add(Calendar.DATE, 30);
							datePicker.setMaxDate(calendar.getTime().getTime());
							try {
								datePicker.getCalendarView().setDate(simpleDateFormat.parse(time).getTime());
							} catch (ParseException e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	public void datePickerHide(View view) {
		findViewById(R.id.datePickerLayout).setVisibility(View.GONE);
	}

	public void datePickerShow(View view) {
		// Fewer than five characters covers both no reply yet and an empty startTime, so the
		// picker is never shown before request has bound it.
		if (time == null || time.length() < 5){
			return;
		}
		findViewById(R.id.datePickerLayout).setVisibility(View.VISIBLE);
		try {
			datePicker.getCalendarView().setDate(simpleDateFormat.parse(time).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void datePickerConfirm(View view) {
		// Reads the day from the picker's calendar view, not its spinners, and stores it in the
		// display format so submitClick can convert it the same way.
		time = simpleDateFormat.format(new Date(datePicker.getCalendarView().getDate()));
		((TextView) findViewById(R.id.time)).setText(time);
		datePickerHide(null);
	}
	
	public void submitClick(View view) {
		if (time == null || time.length() < 5) {
			Toast.makeText(this, "请选择开始日期", Toast.LENGTH_LONG).show();
		} else {
			Intent mainIntent = new Intent(this, OrdersAppointMentActivity.class);
			mainIntent.putExtra("productPlanId", productPlanId);
			// Converts the display format to year-month-day with dashes by swapping the year and
			// month markers for '-' and dropping the day marker.
			mainIntent.putExtra("startTime", time.replaceAll("年", "-").replaceAll("月", "-").replaceAll("日", ""));
			mainIntent.putExtra("isSupportWeek", uiswitch.isCheck() ? "1" : "0");
			mainIntent.putExtra("productsId", productsId);
			activity.startActivity(mainIntent);
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
		activity.finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("autoBuySetting");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("autoBuySetting");
	}
}
