/*
 * Shows an order preview and turns it into a paid order. OrderSubmitPay is the one path to the
 * server: called with -1 it only sends the current choices (address, points, balance, voucher,
 * delivery time, note) to get recalculated prices. Called with a payment method, it also asks for
 * an order and then hands the order number to Alipay or WeChat Pay. Every reply goes through
 * InitViewElement, which stores the returned figures in the string fields and redraws the screen.
 * Picker results and large layout changes trigger new recalculations, and once a reply carries
 * orderId, any later call opens that order instead of submitting again.
 */
package com.evtelin.yotaapp.activity.orders;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.center.address.AddressSelectListActivity;
import com.evtelin.yotaapp.activity.center.meal.TimeSelectListActivity;
import com.evtelin.yotaapp.activity.center.orders.OrdersActivity;
import com.evtelin.yotaapp.bean.Orders;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.bean.Voucher;
import com.evtelin.yotaapp.pay.AlipayOrWeixinPayInterface;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSubmitActivity extends BaseActivity implements
		AlipayOrWeixinPayInterface {

	/**
	 * Point and balance amounts the user types; OrderSubmitPay checks and sends them on every
	 * call.
	 */
	private EditText point, money;
	private List<String> mealTimeArray;
	List<Voucher> voucherList;

	private String productsId;
	private String productPlanId;
	private String productName = "";
	private String productPlanName = "";
	private String unitPrice = "0.00";
	private String payPrice = "0.00";
	private String days = "1";
	private String userpoint = "0";
	private String usemoney = "0";
	private String deliveryFee = "0.00";
	private String uservoucher = "0";
	/**
	 * -1 marks no voucher chosen; it is still sent to the server, since only 0 is left out of the
	 * request.
	 */
	private String voucherId = "-1";
	private String voucherName = "请选择优惠券";
	/**
	 * Both stay null until a reply carries them; a non-null orderId turns OrderSubmitPay into a
	 * redirect to the order page.
	 */
	private String orderNo = null;
	private String orderId = null;
	/**
	 * When a reply sets this to 1, the reply handler opens the success screen without starting
	 * Alipay or WeChat Pay.
	 */
	private String pay = "0";
	private String address;
	/**
	 * 0 means no address chosen; real payments are refused while it is below 1, and
	 * InitViewElement shows a prompt instead of the address.
	 */
	private Long addressId = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_orders);
		productsId = this.getIntent().getStringExtra("productsId");
		productPlanId = this.getIntent().getStringExtra("productPlanId");
		setBackShow(true);
		setTitle("订单确认");
		point = (EditText) findViewById(R.id.point);
		money = (EditText) findViewById(R.id.money);
		mealTimeArray = this.getIntent().getStringArrayListExtra(
				"mealTimeArray");
		if (mealTimeArray == null) {
			mealTimeArray = new ArrayList<String>();
		}
		User user = AppUtil.CurrentUser(activity);
		// Both branches show the balance row; a zero or negative balance is shown as 0.00. The
		// points row below follows the same pattern.
		if (user.getMoney().signum() > 0) {
			findViewById(R.id.moneyLinearLayout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.moneyLable)).setText("可用余额:￥"
					+ user.getMoney().toString());
		} else {
			findViewById(R.id.moneyLinearLayout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.moneyLable)).setText("可用余额:￥0.00");
		}
		if (user.getPoint() > 0) {
			findViewById(R.id.pointLinearLayout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.pointLable)).setText("可用积分:"
					+ user.getPoint() + "分");
		} else {
			findViewById(R.id.pointLinearLayout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.pointLable)).setText("可用积分:0分");
		}
		View mainScrollView = findViewById(R.id.mainScrollView);
		mainScrollView
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						// Recalculates only when the scroll view's bottom edge moves down by more
						// than 80 dp in one layout pass, so edits to the point and money fields
						// are re-priced after a large growth; smaller shifts and shrinking are
						// ignored.
						if (AppUtil.px2dip(activity, Math.abs(bottom
								- oldBottom)) > 80 && bottom > oldBottom) {
							OrderSubmitPay(-1);
						}
					}
				});
		findViewById(R.id.voucherLinearLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent mainIntent = new Intent(
								activity,
								OrderVoucherListActivity.class);
						// voucherId is parsed to a long here, so it must stay numeric; the default
						// -1 tells the list that nothing is selected.
						mainIntent.putExtra("voucherId",
								Long.parseLong(voucherId));
						mainIntent.putExtra("voucherList",
								(Serializable) voucherList);
						activity.startActivityForResult(mainIntent,
								201);
					}
				});
		findViewById(R.id.timerLinearLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent mainIntent = new Intent(
								activity,
								TimeSelectListActivity.class);
						activity.startActivityForResult(mainIntent,
								205);
					}
				});
		findViewById(R.id.addressLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent mainIntent = new Intent(
								activity,
								AddressSelectListActivity.class);
						activity.startActivityForResult(mainIntent,
								200);
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are matched on resultCode rather than requestCode, so each picker screen must
		// finish with 201, 205 or 200 for its result to be applied.
		if (resultCode == 201 && data != null
				&& data.getStringExtra("voucherId") != null) {
			String voucherId = data.getStringExtra("voucherId");
			if (voucherId != null) {
				this.voucherId = voucherId;
				voucherName = data.getStringExtra("voucherName");
				// -1 clears the voucher and re-enables points; any real voucher empties and locks
				// the point field, since the two cannot be combined.
				if ("-1".equalsIgnoreCase(voucherId)) {
					this.activity.findViewById(R.id.point).setEnabled(true);
					((EditText) this.activity.findViewById(R.id.point))
							.setHint("100整数倍");
					((EditText) this.activity.findViewById(R.id.point))
							.setBackgroundResource(R.drawable.edittext_input_grey_bg);
				} else {
					((EditText) this.activity.findViewById(R.id.point))
							.setText("");
					((EditText) this.activity.findViewById(R.id.point))
							.setHint("不能叠加使用");
					((EditText) this.activity.findViewById(R.id.point))
							.setEnabled(false);
					((EditText) this.activity.findViewById(R.id.point))
							.setBackgroundColor(Color.parseColor("#E6E6E6"));
				}
				// When a voucher was chosen, the emptied point field is left out of this
				// recalculation.
				OrderSubmitPay(-1);
			}
		}
		if (resultCode == 205) {
			// No request is made here: InitViewElement(null) only redraws, reading the delivery
			// time from TimeSelectListActivity.time.
			InitViewElement(null);
		}
		if (resultCode == 200 && data != null
				&& data.getStringExtra("address") != null) {
			((TextView) this.activity.findViewById(R.id.address)).setText(data
					.getStringExtra("address"));
			// Falls back to the current id when the extra is absent; the stored address text
			// changes only when the id differs from the current one.
			Long newAddressId = data.getLongExtra("addressId", addressId);
			if (newAddressId != addressId) {
				addressId = newAddressId;
				address = data.getStringExtra("address");
			}
			OrderSubmitPay(-1);
		}
	}

	public void alipayPay(View view) {
		// Submits with the Alipay method unless isFastClick reports a rapid repeat tap.
		if (!Utils.isFastClick()) {
			OrderSubmitPay(Orders.paymethodEnum.Alipay.ordinal());
		}
	}

	public void weixinPay(View view) {
		if (!Utils.isFastClick()) {
			// Checks that WeChat is installed and supports the payment API before submitting, so
			// no order is requested for a payment that cannot start.
			IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
			msgApi.registerApp(AppUtil.WEIXIN_APP_ID);
			if (!msgApi.isWXAppInstalled()) {
				Toast.makeText(this, "没有安装微信", Toast.LENGTH_LONG).show();
			} else if (!msgApi.isWXAppSupportAPI()) {
				Toast.makeText(this, "当前版本不支持支付功能",
						Toast.LENGTH_LONG).show();
			} else {
				OrderSubmitPay(Orders.paymethodEnum.WeiXinPay.ordinal());
			}
		}
	}

	@Override
	public void PaySucessCall() {
		Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
		Intent mainIntent = new Intent(activity,
				OrderBuySucessTipsActivity.class);
		mainIntent.putExtra("backToTopOperate", true);
		mainIntent.putExtra("orderNo", orderNo);
		activity.startActivity(mainIntent);
		activity.finish();
	}

	@Override
	public void PayFailCall() {
		Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG).show();
		Intent mainIntent = new Intent(activity, OrdersActivity.class);
		mainIntent.putExtra("backToTopOperate", true);
		// orderId must hold a numeric id here; it comes from the reply that created the order
		// before payment began.
		mainIntent.putExtra("id", Long.parseLong(orderId));
		activity.startActivity(mainIntent);
		activity.finish();
	}

	/**
	 * paymethod is -1 for a recalculation or an Orders.paymethodEnum ordinal for a real payment.
	 * Builds the request from the current inputs, posts it as orderSubmit and lets the reply
	 * update the screen; only a real payment with an order number goes on to Alipay or WeChat Pay.
	 */
	private void OrderSubmitPay(final int paymethod) {
		// Once an order exists, any further call, including the recalculation from onResume or a
		// layout change, opens that order instead of submitting a second one.
		if (orderId != null) {
			Intent mainIntent = new Intent(activity, OrdersActivity.class);
			mainIntent.putExtra("backToTopOperate", true);
			mainIntent.putExtra("id", Long.parseLong(orderId));
			activity.startActivity(mainIntent);
			activity.finish();
			return;
		}
		// The address is only required for a real payment, so previews still work before one is
		// picked.
		if (paymethod != -1 && addressId < 1) {
			Toast.makeText(this, "请选择收货地址", Toast.LENGTH_LONG).show();
			return;
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("productsId", productsId);
		param.put("productPlanId", productPlanId);
		param.put("addressId", addressId + "");
		// A point entry that is not a whole number is replaced by 0 before being sent; an empty
		// field is left out of the request.
		if (point.getText().toString().trim().length() > 0) {
			try {
				Long.parseLong(point.getText().toString().trim());
			} catch (Exception e) {
				this.point.setText("0");
				e.printStackTrace();
			}
			param.put("point", point.getText().toString().trim());
		}
		if (money.getText().toString().trim().length() > 0) {
			try {
				new BigDecimal(money.getText().toString().trim());
			} catch (Exception e) {
				money.setText("0");
				e.printStackTrace();
			}
			// Rounds the balance to two places half-up and drops trailing zeros: 12.345 becomes
			// 12.35, 5.50 becomes 5.5, and 10 stays 10 because toPlainString avoids 1E+1.
			if (!money.getText().equals("0")) {
				money.setText(new BigDecimal(money.getText().toString().trim())
						.setScale(2, BigDecimal.ROUND_HALF_UP)
						.stripTrailingZeros().toPlainString());
			}
			param.put("money", money.getText().toString().trim());
		}
		// Only 0 is omitted; the default -1 is sent, so the server receives the no-voucher marker.
		if (!this.voucherId.equalsIgnoreCase("0")) {
			param.put("voucherId", voucherId);
		}
		if (paymethod != -1) {
			param.put("paymethod", paymethod + "");
		}
		param.put(
				"special",
				((EditText) this.activity.findViewById(R.id.special))
						.getText().toString());
		// Delivery time is shared through TimeSelectListActivity's static field, which
		// InitViewElement also overwrites from each reply.
		param.put("time", TimeSelectListActivity.time);
		// The meal times from the intent go as one JSON array string; when the extra was absent,
		// an empty list is sent as [].
		param.put("mealTimeArray", new Gson().toJson(mealTimeArray));
		AppUtil.postRequest(AppUtil.cmd.orderSubmit.name(), param, activity,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							String response = (String) msg.obj;
							JSONObject result = new JSONObject(response);
							JSONObject body = result.optJSONObject("body");
							// The reply is applied before branching, so pay, orderNo and orderId
							// below are the values from this reply or those kept from earlier
							// calls.
							InitViewElement(body);
							if ("1".equalsIgnoreCase(pay)) {
								Intent mainIntent = new Intent(
										activity,
										OrderBuySucessTipsActivity.class);
								mainIntent.putExtra("backToTopOperate", true);
								mainIntent.putExtra("orderNo", orderNo);
								activity
										.startActivity(mainIntent);
								activity.finish();
							} else {
								// For a recalculation paymethod is -1, matching neither ordinal,
								// so nothing is paid even when orderNo is set.
								if (orderNo != null) {
									if (paymethod == Orders.paymethodEnum.Alipay
											.ordinal()) {
										AliPayCall(orderNo);
									}
									if (paymethod == Orders.paymethodEnum.WeiXinPay
											.ordinal()) {
										WeixinPayCall(orderNo);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * With a reply, copies each figure using the current value as fallback, so keys missing from
	 * the reply keep their earlier values; time and timeArray are replaced outright. With null it
	 * only redraws from the stored fields.
	 */
	private void InitViewElement(JSONObject body) {
		if (body != null) {
			// Expects the reply to contain a user object; the list parsed here is what the voucher
			// picker receives.
			voucherList = Voucher.jsonTransform(body.optJSONObject("user")
					.optJSONArray("voucherList"));
			productName = body.optString("productName", productName);
			productPlanName = body.optString("productPlanName",
					productPlanName);
			unitPrice = body.optString("unitPrice", unitPrice);
			payPrice = body.optString("payPrice", payPrice);
			days = body.optString("days", days);
			userpoint = body.optString("userpoint", userpoint);
			usemoney = body.optString("usemoney", usemoney);
			uservoucher = body.optString("uservoucher", uservoucher);

			orderNo = body.optString("orderNo", orderNo);
			orderId = body.optString("orderId", orderId);
			pay = body.optString("pay", pay);
			deliveryFee = body.optString("deliveryFee", deliveryFee);
			TimeSelectListActivity.time = body.optString("time");
			TimeSelectListActivity.timeArray = body.optJSONArray("timeArray");
		}
		((TextView) this.activity.findViewById(R.id.deliveryFee))
				.setText("￥" + deliveryFee);
		((TextView) this.activity.findViewById(R.id.userpoint))
				.setText("- ￥" + userpoint);
		((TextView) this.activity.findViewById(R.id.usemoney))
				.setText("- ￥" + usemoney);
		((TextView) this.activity.findViewById(R.id.uservoucher))
				.setText("- ￥" + uservoucher);
		((TextView) this.activity.findViewById(R.id.productName))
				.setText(Html
						.fromHtml("<span style='font-size:13px'>"
								+ productName
								+ "</span><br/><span style='font-size:10px'>"
								+ productPlanName + "</span>"));
		((TextView) this.activity.findViewById(R.id.numbers))
				.setText("￥" + unitPrice + "\nx " + days);
		((TextView) this.activity.findViewById(R.id.voucher))
				.setText(voucherName);
		((TextView) this.activity.findViewById(R.id.time))
				.setText(TimeSelectListActivity.time);
		((TextView) this.activity.findViewById(R.id.payPrice)).setText("￥"
				+ payPrice);

		// addressId 0 shows the prompt; otherwise the address text saved in onActivityResult is
		// shown.
		if (addressId == 0) {
			((TextView) this.activity.findViewById(R.id.address))
					.setText("请选择收货地址");
		} else {
			((TextView) this.activity.findViewById(R.id.address))
					.setText(address);
		}
	}

	@Override
	public void onResume() {
		// isInit comes from BaseActivity; when it is set, returning to this screen re-prices the
		// order, or opens the order page if an order was already created.
		if (isInit) {
			OrderSubmitPay(-1);
		}
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("ordersComfirm");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("ordersComfirm");
	}
}
