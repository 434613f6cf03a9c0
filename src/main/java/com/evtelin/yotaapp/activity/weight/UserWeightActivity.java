/*
 * Lets the user enter a weight for one date, prefilled from the launching intent, and saves it
 * through AppUtil.postRequest. When the handler receives its message, the value is also written
 * into the shared CalendarActivity.healthyData, and the screen closes.
 */
package com.evtelin.yotaapp.activity.weight;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.center.meal.CalendarActivity;
import com.evtelin.yotaapp.bean.HealthyData;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息填写
 * 
 */
public class UserWeightActivity extends BaseActivity {

	private String date;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_weight);
		setBackShow(true);
		// date is kept in a field because submitClick sends it later; it stays null if the intent
		// has no "date" extra.
		date = getIntent().getStringExtra("date");

		String weight = getIntent().getStringExtra("weight");
		setTitle("体重信息");

		// A missing weight or the string "0" leaves the field empty, so a stored zero is not shown
		// as a value.
		if (weight != null && !weight.equalsIgnoreCase("0")) {
			EditText w = (EditText) findViewById(R.id.weight);
			w.setText(weight);
		}

	}

	public void submitClick(View view) {
		EditText w = (EditText) findViewById(R.id.weight);
		String weight = w.getText().toString();

		// Whitespace-only input is rejected, but the untrimmed text is what gets sent and stored.
		if (weight.trim().length() == 0) {
			Toast.makeText(UserWeightActivity.this, "请输入体重信息", Toast.LENGTH_LONG).show();
			return;
		}

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("date", date);
		param.put("weight", weight);

		AppUtil.postRequest(AppUtil.cmd.healthyDateSave.name(), param, activity, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					Toast.makeText(activity, "保存成功", Toast.LENGTH_LONG).show();
					// Creates the shared HealthyData on first use so that setWeight has a target.
					if (CalendarActivity.healthyData == null) {
						CalendarActivity.healthyData = new HealthyData();
					}
					// The anonymous handler can use weight from submitClick because that local is
					// never reassigned.
					CalendarActivity.healthyData.setWeight(weight);
					activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause use the same page name so the analytics library
		// can pair them.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("healthyDataWeight");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("healthyDataWeight");
	}

}
