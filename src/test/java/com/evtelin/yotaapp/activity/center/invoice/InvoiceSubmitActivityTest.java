/*
 * Opens the invoice submit screen directly with the extras the order list would pass, for a single
 * order under 200 yuan. The screen must pre-fill the company title from the account's earlier
 * invoice and show the postage payment block. With the payment service set to succeed, paying by
 * Alipay must finish the screen and leave the newest stored invoice marked paid.
 */
package com.evtelin.yotaapp.activity.center.invoice;

import static com.evtelin.yotaapp.activity.center.invoice.InvoiceDrawBillOrdersListActivityTest.invoice;
import static com.evtelin.yotaapp.activity.center.invoice.InvoiceDrawBillOrdersListActivityTest.order;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.Taps;
import com.evtelin.yotaapp.pay.PayService;
import com.evtelin.yotaapp.server.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InvoiceSubmitActivityTest extends AppTestCase {

	@Test
	public void under200YuanTheLastTitleIsFilledInAndThePaidFeeCompletesIt() throws Exception {
		Account user = login("13800000001");
		order(user, 501, "150.00", "20.00", 1);
		order(user, 502, "45.50", "0.00", 1);
		// This earlier invoice on order 501 supplies the company name the screen is expected to
		// pre-fill.
		invoice(server, user, "1", 501);
		// "price" and "stringList" are built by hand in the same form as the list screen's intent,
		// so the screen can start without going through the order list.
		Intent intent = new Intent().putExtra("price", "45.5").putStringArrayListExtra("stringList", new ArrayList<String>(Arrays.asList("502-0")));
		InvoiceSubmitActivity screen = Robolectric.buildActivity(InvoiceSubmitActivity.class, intent).setup().get();
		// The title is pre-filled asynchronously, so the test waits until the company block is
		// shown.
		waitUntil(() -> screen.findViewById(R.id.companyLayout).isShown());
		assertEquals("上海某某科技有限公司", ((EditText) screen.findViewById(R.id.companyName)).getText().toString());
		// 45.5 is below 200, so the screen offers payment of the postage.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.payLayout).getVisibility());
		// Set before the tap so that the payment the button starts reports success.
		PayService.setPaid(true);
		Taps.tap(screen, "支付宝付邮费");
		waitUntil(screen::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		List<JSONObject> invoices = server.walletArea.invoices(user);
		// The invoice just submitted is the last one in the account's list, and paying the fee
		// sets its pay to "1".
		assertEquals("1", invoices.get(invoices.size() - 1).optString("pay"));
	}
}
