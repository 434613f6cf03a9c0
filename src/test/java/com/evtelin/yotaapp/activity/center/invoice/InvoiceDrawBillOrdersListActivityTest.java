/*
 * Exercises the invoice flow from the order list: only paid orders are offered, picked orders are
 * totalled, and the submit screen is fed from the list screen's own intent. The static helpers
 * order and invoice seed orders and invoices straight into the fake server, and the other invoice
 * tests reuse them. Call them after login and before building any screen, because the screens read
 * this data when they load.
 */
package com.evtelin.yotaapp.activity.center.invoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.Taps;
import com.evtelin.yotaapp.server.Account;
import com.evtelin.yotaapp.server.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InvoiceDrawBillOrdersListActivityTest extends AppTestCase {

	/** 一张订单，如订单模块所存（pay 1 = 已支付） */
	static JSONObject order(Account user, long id, String price, String usemoney, int pay) throws Exception {
		// The order number is a fixed prefix plus the id, so id 501 gives "20160101501"; price and
		// usemoney stay decimal strings, as the screens read them.
		JSONObject order = new JSONObject().put("id", id).put("orderNo", "20160101" + id).put("price", price)
				.put("usemoney", usemoney).put("pay", pay).put("isClose", 0).put("createMillis", System.currentTimeMillis());
		// The order is appended to the account's own list, so it only shows up on screens built
		// after this call.
		user.orders.add(order);
		return order;
	}

	/** 经由 invoiceSubmit 的规则存下一张发票 */
	static JSONObject invoice(BackendServer server, Account user, String style, long... orderIds) throws Exception {
		JSONArray items = new JSONArray();
		// Each item is "<orderId>-0", the same form InvoiceSubmitActivityTest passes in its
		// "stringList" extra, such as "502-0".
		for (long id : orderIds) items.put(id + "-0");
		// The invoice is stored through the server's submit path instead of being written by hand,
		// so the same totals and pay rules apply as in the app; the stored invoice is returned.
		return server.walletArea.submit(user, new JSONObject().put("style", style).put("companyName", "上海某某科技有限公司")
				.put("companyTax", "91310000123456789X").put("userName", "张三").put("userPhone", "13900000000")
				.put("userAddress", "8层801").put("items", items));
	}

	@Test
	public void totalsTheChosenPaidOrdersAndSubmitsThemWithoutAFeeFrom200Yuan() throws Exception {
		Account user = login("13800000001");
		order(user, 501, "150.00", "20.00", 1);
		order(user, 502, "45.50", "0.00", 1);
		order(user, 503, "99.00", "0.00", 0);
		InvoiceDrawBillOrdersListActivity screen = Robolectric.buildActivity(InvoiceDrawBillOrdersListActivity.class).setup().get();
		ListView listView = (ListView) screen.findViewById(R.id.listView);
		// Order 503 has pay 0, so only the two paid orders are listed; the wait also covers the
		// asynchronous load.
		waitUntil(() -> listView.getAdapter().getCount() == 2);
		Taps.tap(screen, "下一步");
		// Tapping Next with nothing picked must warn at once, with no wait.
		assertEquals("请选择需要开票的订单", ShadowToast.getTextOfLatestToast());

		// Clicks are passed by position with a null view, and each click toggles that order into
		// the selection.
		listView.performItemClick(null, 0, 0);
		listView.performItemClick(null, 1, 0);
		// Each order counts price plus usemoney: (150.00 + 20.00) + (45.50 + 0.00) = 215.5. The
		// label drops the trailing zero, while the server stores "215.50".
		assertEquals("215.5元", ((TextView) screen.findViewById(R.id.tocalMoney)).getText().toString());
		Taps.tap(screen, "下一步");
		InvoiceSubmitActivity submit = Robolectric.buildActivity(InvoiceSubmitActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		Taps.type(submit, R.id.userName, "张三");
		Taps.type(submit, R.id.userPhone, "13900000000");
		Taps.type(submit, R.id.userAddress, "8层801");
		Taps.tap(submit, "提交");
		// The submit screen finishes itself only after the server has replied, so waiting on
		// isFinishing orders the toast and server checks after it.
		waitUntil(submit::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("215.50", server.walletArea.invoices(user).get(0).optString("price"));
		// Per the test name, a total of 215.50 is at least 200 yuan, so no fee is charged and the
		// invoice is stored as already paid.
		assertEquals("1", server.walletArea.invoices(user).get(0).optString("pay"));

		// The list screen is still alive after the submit screen finishes, so its history button
		// can still be tapped.
		Taps.tap(screen, "开票历史");
		assertEquals(InvoiceHistoryListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
