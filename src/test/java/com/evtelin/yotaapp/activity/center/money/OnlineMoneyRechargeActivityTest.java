/*
 * Tests the online recharge screen against the test server. The helper logs in, waits for the
 * amount grid, selects the second amount and checks that the price shows it. Each test then pays
 * through a button and reads the account back from the server. Whether a payment succeeds depends
 * on PayService.setPaid.
 */
package com.evtelin.yotaapp.activity.center.money;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.Taps;
import com.evtelin.yotaapp.pay.PayService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OnlineMoneyRechargeActivityTest extends AppTestCase {

	/** 打开在线充值并选中第二个金额 */
	private OnlineMoneyRechargeActivity pickSecond() throws Exception {
		login("13800000001");
		OnlineMoneyRechargeActivity screen = Robolectric.buildActivity(OnlineMoneyRechargeActivity.class).setup().get();
		GridView gridView = (GridView) screen.findViewById(R.id.gridView);
		// The adapter is set and filled only after the amounts load, so rows can be built only
		// once there are four.
		waitUntil(() -> gridView.getAdapter() != null && gridView.getAdapter().getCount() == 4);
		gridView.getAdapter().getView(1, null, gridView).performClick();
		gridView.getAdapter().getView(1, null, gridView);
		// The second amount is worth 320.00, and both tests below build on that figure.
		assertEquals("320.00", ((TextView) screen.findViewById(R.id.price)).getText().toString());
		return screen;
	}

	@Test
	public void anUnpaidOrderLeavesTheBalance() throws Exception {
		OnlineMoneyRechargeActivity screen = pickSecond();
		Taps.tap(screen, "支付宝支付");
		waitUntil(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
		// Payment was not marked as paid, so the payer's balance stays at its seeded 200.00.
		assertEquals("200.00", server.account("13800000001").money.toPlainString());
	}

	@Test
	public void aPaidOrderForAnotherPhoneGrowsItsBalance() throws Exception {
		OnlineMoneyRechargeActivity screen = pickSecond();
		PayService.setPaid(true);
		Taps.tap(screen, "给他人充值");
		Taps.type(screen, R.id.phone, "13800000002");
		Taps.tap(screen, "微信支付");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("320.00元已充值到 13800000002 帐户余额"));
		// The recipient's balance of 355.50 minus the 320.00 recharge means it held 35.50 before,
		// and the newest money-log entry records the 320.00.
		assertEquals("355.50", server.account("13800000002").money.toPlainString());
		assertEquals("320.00", server.account("13800000002").moneyLog.get(0).optString("money"));
	}
}
