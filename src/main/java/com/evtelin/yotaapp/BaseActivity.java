/*
 * Base activity that fills in a shared title bar by looking up its views in the current activity,
 * builds the agreement link, and routes payments. onCreate sets activity, which nav() needs;
 * before that every title-bar setter finds no view and does nothing. Payment calls PayService.pay
 * on the calling thread. When the subclass implements AlipayOrWeixinPayInterface, the result is
 * then reported to it on the main thread.
 */
package com.evtelin.yotaapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.pay.AlipayOrWeixinPayInterface;
import com.evtelin.yotaapp.pay.PayService;

/**
 * 所有页面的基类：标题栏（布局 header）、协议文字与支付调用。
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Set to this in onCreate; nav returns null until then.
	 */
	protected Activity activity;
	/** 页面已初始化，恢复时重新加载数据 */
	protected boolean isInit;

	/** 支付方式，序号即发送给服务器的 paymethod */
	public static enum PaymethodEnum {
		/**
		 * payCall passes the constant's name to PayService.
		 */
		weixinPay, alipayPay
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		isInit = true;
	}

	private View nav(int id) {
		// Returns null before onCreate or when the current layout lacks the id, which is why the
		// setters check for null.
		return activity == null ? null : activity.findViewById(id);
	}

	public void setTitle(String title) {
		TextView navTitle = (TextView) nav(R.id.nav_title);
		// A null title becomes empty text.
		if (navTitle != null) navTitle.setText(title == null ? "" : title);
	}

	/** 显示或隐藏返回按钮，默认点击关闭页面 */
	public void setBackShow(boolean show) {
		View navLeft = nav(R.id.nav_left);
		if (navLeft == null) return;
		navLeft.setVisibility(show ? View.VISIBLE : View.GONE);
		// The listener is set even when hiding and replaces one set earlier by
		// setBackClickListener, so call that method after this one.
		navLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void setBackShowTitle(String title) {
		// The cast requires nav_left to be a TextView in the current layout.
		TextView navLeft = (TextView) nav(R.id.nav_left);
		if (navLeft == null) return;
		navLeft.setText(title);
		navLeft.setVisibility(View.VISIBLE);
	}

	public void setBackClickListener(OnClickListener listener) {
		View navLeft = nav(R.id.nav_left);
		if (navLeft != null) navLeft.setOnClickListener(listener);
	}

	public void setLeftImageView(OnClickListener listener) {
		View image = nav(R.id.nav_left_image);
		if (image == null) return;
		image.setVisibility(View.VISIBLE);
		image.setOnClickListener(listener);
	}

	public void setLeftImageView(boolean show) {
		View image = nav(R.id.nav_left_image);
		if (image != null) image.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setRightShow(boolean show, String text, OnClickListener listener) {
		TextView navRight = (TextView) nav(R.id.nav_right);
		if (navRight == null) return;
		navRight.setVisibility(show ? View.VISIBLE : View.GONE);
		navRight.setText(text);
		navRight.setOnClickListener(listener);
	}

	public void setRightImageView(OnClickListener listener) {
		View image = nav(R.id.nav_right_image);
		if (image == null) return;
		image.setVisibility(View.VISIBLE);
		image.setOnClickListener(listener);
	}

	public void setRightImageView(OnClickListener listener, int drawable) {
		setRightImageView(listener);
		ImageView image = (ImageView) nav(R.id.nav_right_image);
		if (image != null) image.setImageResource(drawable);
	}

	/** 登录、注册页的用户协议文字，点击打开协议 */
	public void loginAndRegAgreementUI(int textViewId, boolean isReg) {
		// No null check here, unlike the nav setters: the id must exist in the current layout.
		TextView agreement = (TextView) findViewById(textViewId);
		agreement.setText((isReg ? "注册" : "登录") + "即表示您同意《用户协议》");
		agreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the agreement page in WebActivity, with an empty title and a fixed url
				// extra.
				Intent mainIntent = new Intent(activity, WebActivity.class);
				mainIntent.putExtra("title", "");
				mainIntent.putExtra("url", "https://weixin.shop.example/art/140/");
				activity.startActivity(mainIntent);
			}
		});
	}

	public boolean hasSdcard() {
		// True only for the MEDIA_MOUNTED state; a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public void WeixinPayCall(String orderNo) {
		payCall(PaymethodEnum.weixinPay, orderNo);
	}

	public void AliPayCall(String orderNo) {
		payCall(PaymethodEnum.alipayPay, orderNo);
	}

	/** 交给支付服务，结果在主线程回调 AlipayOrWeixinPayInterface */
	private void payCall(PaymethodEnum paymethod, String orderNo) {
		// The payment runs before the interface check, so it happens even when nothing will
		// receive its result.
		final boolean paid = PayService.pay(paymethod.name(), orderNo);
		if (!(this instanceof AlipayOrWeixinPayInterface)) return;
		final AlipayOrWeixinPayInterface payInterface = (AlipayOrWeixinPayInterface) this;
		// Posting to the main looper delivers the callback after the current main-thread work,
		// even when payCall itself runs on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) payInterface.PaySucessCall();
				else payInterface.PayFailCall();
			}
		});
	}
}
