package com.evtelin.yotaapp.activity.center.invoice;

import static com.evtelin.yotaapp.activity.center.invoice.InvoiceDrawBillOrdersListActivityTest.invoice;
import static com.evtelin.yotaapp.activity.center.invoice.InvoiceDrawBillOrdersListActivityTest.order;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.server.Account;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InvoiceDetailedActivityTest extends AppTestCase {

	private InvoiceDetailedActivity open(String id) {
		return Robolectric.buildActivity(InvoiceDetailedActivity.class, new Intent().putExtra("id", id)).setup().get();
	}

	@Test
	public void showsTheInvoiceAndItsOrders() throws Exception {
		Account user = login("13800000001");
		order(user, 501, "150.00", "20.00", 1);
		order(user, 502, "45.50", "0.00", 1);
		String id = invoice(server, user, "1", 501, 502).optString("id");
		InvoiceDetailedActivity screen = open(id);
		waitUntil(() -> screen.findViewById(R.id.companyLayout).isShown());
		assertEquals("91310000123456789X", ((TextView) screen.findViewById(R.id.companyTax)).getText().toString());
		assertEquals("215.50元", ((TextView) screen.findViewById(R.id.price)).getText().toString());
		LinearLayout orders = (LinearLayout) screen.findViewById(R.id.detailedList);
		assertEquals(2, orders.getChildCount());
		assertEquals(View.GONE, orders.getChildAt(0).findViewById(R.id.icon).getVisibility());
		assertEquals("金额：170.00元", ((TextView) orders.getChildAt(0).findViewById(R.id.money)).getText().toString());
	}

	@Test
	public void anUnknownIdIsRefused() throws Exception {
		login("13800000001");
		open("9999");
		waitUntil(() -> "发票不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
