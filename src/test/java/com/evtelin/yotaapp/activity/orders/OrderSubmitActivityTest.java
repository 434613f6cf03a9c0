/*
 * Confirms an order of 5 lunches of product 101 and pays it three ways. The first pays with a
 * voucher and leaves the order unpaid, then pays it on the order page. The second closes the order
 * on the server before the order page opens. The third covers the whole total from the account
 * balance. Helpers share the logged-in user through a field, give an address through a faked
 * picker result, and reset the fast-click guard so a second pay tap gets through.
 */
package com.evtelin.yotaapp.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.Taps;
import com.evtelin.yotaapp.activity.center.orders.OrdersActivity;
import com.evtelin.yotaapp.pay.PayService;
import com.evtelin.yotaapp.server.Account;
import com.evtelin.yotaapp.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

public class OrderSubmitActivityTest extends AppTestCase {

	/**
	 * Set by open and read by pickAddress and the assertions, so open must run first.
	 */
	private Account user;

	/** Confirms 5 lunches of product 101 (38.00 each, delivery 6.00), one of them scheduled. */
	private OrderSubmitActivity open() throws Exception {
		user = login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderSubmitActivity.class).putExtra("productsId", "101").putExtra("productPlanId", "1011")
				.putStringArrayListExtra("mealTimeArray", new ArrayList<String>(Arrays.asList(LocalDate.now().plusDays(1).toString())));
		OrderSubmitActivity activity = Robolectric.buildActivity(OrderSubmitActivity.class, intent).setup().get();
		// 5 lunches × 38.00 + 6.00 delivery = 196.00.
		waitUntil(() -> "￥196.00".equals(text(activity, R.id.payPrice)));
		return activity;
	}

	private void pickAddress(OrderSubmitActivity activity) throws Exception {
		// The address is stored on the server first, so the id returned to the activity is real.
		JSONObject address = server.addressArea.add(user, new JSONObject().put("userName", "小明").put("phone", "13800000001").put("address", "8层").put("addressLibId", 101));
		activity.findViewById(R.id.addressLayout).performClick();
		// Result code 200 with the address text and its id as a long plays the part of the address
		// picker's answer.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 200,
				new Intent().putExtra("address", "小明 8层").putExtra("addressId", Long.parseLong(address.optString("id"))));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The Utils.isFastClick guard lets one pay tap through every 3 s. */
	private static void rearm() throws Exception {
		// Setting the static lastClickTime to 0 makes the next tap count as slow, whatever time
		// has passed.
		java.lang.reflect.Field lastClickTime = Utils.class.getDeclaredField("lastClickTime");
		lastClickTime.setAccessible(true);
		lastClickTime.setLong(null, 0);
	}

	/** With a voucher, unpaid by the pay service: the order's page, where it is paid later. */
	@Test
	public void voucherThenPayOnTheOrderPage() throws Exception {
		OrderSubmitActivity activity = open();
		activity.findViewById(R.id.voucherLinearLayout).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		OrderVoucherListActivity vouchers = Robolectric.buildActivity(OrderVoucherListActivity.class, pick).setup().get();
		ListView rows = vouchers.findViewById(R.id.listView);
		assertEquals(2, rows.getAdapter().getCount());
		// Picking row 1 and handing its result code and intent back to the order screen applies
		// that voucher.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		shadowOf(activity).receiveResult(pick, shadowOf(vouchers).getResultCode(), shadowOf(vouchers).getResultIntent());
		// The voucher takes 10.00 off: 196.00 becomes 186.00.
		waitUntil(() -> "￥186.00".equals(text(activity, R.id.payPrice)));
		// Once a voucher is applied, the points option is disabled.
		assertFalse(activity.findViewById(R.id.point).isEnabled());
		Taps.tap(activity, "支付宝支付");
		// This tap sets the fast-click time, so rearm is called before the next pay tap.
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		rearm();
		pickAddress(activity);
		Taps.tap(activity, "支付宝支付");
		waitUntil(activity::isFinishing);
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The order page is opened with the id of the order just created.
		assertEquals(user.orders.get(0).optLong("id"), next.getLongExtra("id", -1));

		OrdersActivity order = Robolectric.buildActivity(OrdersActivity.class, next).setup().get();
		waitUntil(() -> text(order, R.id.orderNo).startsWith("请完成支付"));
		assertEquals("186.00￥", text(order, R.id.payPrice));
		rearm();
		// From here the pay service reports a payment as made, so paying completes.
		PayService.setPaid(true);
		Taps.tap(order, "支付宝支付");
		waitUntil(order::isFinishing);
		assertEquals(OrderBuySucessTipsActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
		// The stored order is now marked paid.
		assertEquals(1, user.orders.get(0).optInt("pay"));
	}

	/** A closed unpaid order shows its number and stays open: no countdown, no pay prompt. */
	@Test
	public void aClosedOrderStaysOnScreenWithoutACountdown() throws Exception {
		OrderSubmitActivity activity = open();
		pickAddress(activity);
		Taps.tap(activity, "支付宝支付");
		waitUntil(activity::isFinishing);
		// Closing the order on the server before the order page loads shows the closed state.
		user.orders.get(0).put("isClose", 1);
		OrdersActivity order = Robolectric.buildActivity(OrdersActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		waitUntil(() -> "已关闭".equals(text(order, R.id.statesLable)));
		Thread.sleep(2500);// the countdown's Timer ticks in real time
		// Idling the main looper runs anything the timer posted during the sleep.
		shadowOf(Looper.getMainLooper()).idle();
		// The order number is still shown and the screen stays open, so no countdown replaced it
		// or finished the page.
		assertTrue(text(order, R.id.orderNo).startsWith("订单号:"));
		assertFalse(order.isFinishing());
	}

	/** Balance covering the order pays it at once; the tips screen leads back to automatic scheduling. */
	@Test
	public void balanceCoveringTheOrderPaysAtOnce() throws Exception {
		OrderSubmitActivity activity = open();
		int meals = user.userMeals.size();
		pickAddress(activity);
		// A balance amount of 200 covers the 196.00 total, so the order is paid without the pay
		// service.
		Taps.type(activity, R.id.money, "200");
		Taps.tap(activity, "微信支付");
		waitUntil(activity::isFinishing);
		// 4.00 equals 200.00 minus the 196.00 total.
		assertEquals("4.00", user.money.toPlainString());
		// Paying adds the order's 5 meals to the user's meals.
		assertEquals(meals + 5, user.userMeals.size());
		OrderBuySucessTipsActivity tips = Robolectric.buildActivity(OrderBuySucessTipsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		tips.findViewById(R.id.nav_left).performClick();
		// The left navigation button on the tips screen leads back to scheduling a new plan.
		assertEquals(AutoBuySettingActivity.class.getName(), shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
	}
}
