package com.evtelin.yotaapp.activity.center.invoice;

import static com.evtelin.yotaapp.activity.center.invoice.InvoiceDrawBillOrdersListActivityTest.invoice;
import static com.evtelin.yotaapp.activity.center.invoice.InvoiceDrawBillOrdersListActivityTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

	private InvoiceSubmitActivity open(String price, String... items) {
		Intent intent = new Intent().putExtra("price", price).putStringArrayListExtra("stringList", new ArrayList<String>(Arrays.asList(items)));
		return Robolectric.buildActivity(InvoiceSubmitActivity.class, intent).setup().get();
	}

	@Test
	public void from200YuanThePlainSubmitNeedsNoFee() throws Exception {
		Account user = login("13800000001");
		order(user, 501, "150.00", "20.00", 1);
		order(user, 502, "45.50", "0.00", 1);
		InvoiceSubmitActivity screen = open("215.5", "502-0", "501-0");
		Taps.type(screen, R.id.userName, "张三");
		Taps.type(screen, R.id.userPhone, "13900000000");
		Taps.type(screen, R.id.userAddress, "8层801");
		Taps.tap(screen, "提交");
		waitUntil(screen::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject invoice = server.walletArea.invoices(user).get(0);
		assertEquals("1", invoice.optString("pay"));
		assertEquals("215.50", invoice.optString("price"));
	}

	@Test
	public void underThatTheLastTitleIsFilledInAndThePaidFeeCompletesIt() throws Exception {
		Account user = login("13800000001");
		order(user, 501, "150.00", "20.00", 1);
		order(user, 502, "45.50", "0.00", 1);
		invoice(server, user, "1", 501);
		InvoiceSubmitActivity screen = open("45.5", "502-0");
		waitUntil(() -> screen.findViewById(R.id.companyLayout).isShown());
		assertEquals("上海某某科技有限公司", ((EditText) screen.findViewById(R.id.companyName)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.payLayout).getVisibility());
		PayService.setPaid(true);
		Taps.tap(screen, "支付宝付邮费");
		waitUntil(screen::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		List<JSONObject> invoices = server.walletArea.invoices(user);
		assertEquals("1", invoices.get(invoices.size() - 1).optString("pay"));
	}

	@Test
	public void aCompanyInvoiceNeedsItsTitle() throws Exception {
		Account user = login("13800000001");
		order(user, 501, "250.00", "0.00", 1);
		InvoiceSubmitActivity screen = open("250", "501-0");
		screen.findViewById(R.id.companyClickLayout).performClick();
		Taps.type(screen, R.id.userName, "张三");
		Taps.tap(screen, "提交");
		assertEquals("请填写发票抬头", ShadowToast.getTextOfLatestToast());
		assertFalse(server.log.toString().contains("invoiceSubmit"));
	}
}
