/*
 * Shows the payment-success screen and decides where leaving it goes. backToTopOperate is read
 * once from the launching Intent in onCreate. Both the title-bar back button and the hardware back
 * key go through activityBack, so the two exits always behave the same.
 */
package com.evtelin.yotaapp.activity.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;

/**
 * 支付成功提示页。backToTopOperate 时返回到自动排餐（AutoBuySettingActivity），否则关闭本页。
 */
public class OrderBuySucessTipsActivity extends BaseActivity {

	private boolean backToTopOperate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_sucess_tips);
		setBackShow(true);
		setTitle("支付成功");
		// A missing extra means false, so callers that do not set it simply close this page.
		backToTopOperate = getIntent().getBooleanExtra("backToTopOperate", false);
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activityBack();
			}
		});
	}

	/**
	 * Consumes the back key so the default handling is skipped and activityBack decides the exit;
	 * other keys fall through to the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activityBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void activityBack() {
		// When true, AutoBuySettingActivity is started before this page finishes, so the user
		// lands there.
		if (backToTopOperate) {
			Intent mainIntent = new Intent(activity, AutoBuySettingActivity.class);
			activity.startActivity(mainIntent);
		}
		activity.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("buySucessTips");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("buySucessTips");
	}
}
