/*
 * Static instruction page for the body-fat scale: shows its layout, sets the title, enables the
 * back button, and reports resume and pause to the analytics agent.
 */
package com.evtelin.yotaapp.activity.center.healthy;

import android.os.Bundle;

import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 体脂秤使用说明
 */
public class HealthyExplainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_explain);
		setTitle("使用说明");
		setBackShow(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
