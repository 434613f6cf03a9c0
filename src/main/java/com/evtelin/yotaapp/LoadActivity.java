/*
 * Splash screen that counts down from 3, updating the skip label once a second, then opens
 * MainActivity; tapping the label skips ahead. The url extra from the launching intent is
 * forwarded to MainActivity, and isStart is set on create.
 */
package com.evtelin.yotaapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

/**
 * 启动页：倒计时后进入主页，并把通知带来的 url 交给主页。
 */
public class LoadActivity extends Activity {

	/** 应用已经启动 */
	public static boolean isStart = false;
	private int secord = 3;
	private final Handler handler = new Handler();
	/**
	 * Trace: after 1 s secord is 2 and the label updates, after 2 s it is 1, and after 3 s it
	 * reaches 0 and openMain runs.
	 */
	private final Runnable countDown = new Runnable() {
		@Override
		public void run() {
			secord--;
			if (secord <= 0) {
				openMain();
			} else {
				((TextView) findViewById(R.id.secord)).setText(secord + " 跳过");
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		isStart = true;
		TextView secordView = (TextView) findViewById(R.id.secord);
		secordView.setText(secord + " 跳过");
		secordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMain();
			}
		});
		handler.postDelayed(countDown, 1000);
	}

	private void openMain() {
		// Removing the pending tick and checking isFinishing keep a skip tap and the last tick
		// from starting MainActivity twice.
		handler.removeCallbacks(countDown);
		if (isFinishing()) return;
		Intent mainIntent = new Intent(this, MainActivity.class);
		mainIntent.putExtra("url", getIntent().getStringExtra("url"));
		startActivity(mainIntent);
		finish();
	}
}
