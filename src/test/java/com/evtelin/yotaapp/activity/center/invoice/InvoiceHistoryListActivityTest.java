/*
 * Checks the invoice history list and the detail screen opened from one of its rows. Four paid
 * orders are seeded and three invoices are submitted through the shared helpers; one of them is
 * marked issued by setting its state. The list must show two rows with their state and amount, and
 * tapping the issued row must open a detail screen that loads the company tax number and one row
 * per invoiced order.
 */
package com.evtelin.yotaapp.activity.center.invoice;

import static com.evtelin.yotaapp.activity.center.invoice.InvoiceDrawBillOrdersListActivityTest.invoice;
import static com.evtelin.yotaapp.activity.center.invoice.InvoiceDrawBillOrdersListActivityTest.order;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.server.Account;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InvoiceHistoryListActivityTest extends AppTestCase {

	/**
	 * Reads a TextView's text by id inside any row or window, so each assertion stays on one line.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheCompletedInvoicesAndShowsOnesDetails() throws Exception {
		Account user = login("13800000001");
		order(user, 501, "150.00", "20.00", 1);
		order(user, 502, "45.50", "0.00", 1);
		order(user, 503, "210.00", "0.00", 1);
		order(user, 504, "20.00", "0.00", 1);
		// state 1 marks this invoice as issued; the others keep the state that submit gives them.
		invoice(server, user, "1", 501, 502).put("state", 1);
		invoice(server, user, "0", 503);
		invoice(server, user, "0", 504);
		InvoiceHistoryListActivity history = Robolectric.buildActivity(InvoiceHistoryListActivity.class).setup().get();
		ListView listView = (ListView) history.findViewById(R.id.listView);
		// Only two of the three invoices are listed. The 20-yuan invoice for order 504 is expected
		// to be left out, while the 210-yuan one for 503 and the 215.50 one for 501 and 502
		// remain.
		waitUntil(() -> listView.getAdapter().getCount() == 2);
		assertEquals("处理中", text(listView.getAdapter().getView(0, null, listView), R.id.stateLable));
		// Row 1 is the invoice submitted first, so later invoices come first in the list.
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals("已开票", text(row, R.id.stateLable));
		// 150.00 + 20.00 + 45.50 = 215.50, formatted with two decimals and the yuan suffix.
		assertEquals("金额：215.50元", text(row, R.id.money));

		// The row view is passed along so the list's item listener starts the detail screen for
		// position 1.
		listView.performItemClick(row, 1, 0);
		InvoiceDetailedActivity detail = Robolectric.buildActivity(InvoiceDetailedActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		// The company block becomes visible only once the detail has loaded; this style "1"
		// invoice carries company fields.
		waitUntil(() -> detail.findViewById(R.id.companyLayout).isShown());
		assertEquals("91310000123456789X", text(detail.getWindow().getDecorView(), R.id.companyTax));
		LinearLayout orders = (LinearLayout) detail.findViewById(R.id.detailedList);
		// One child per invoiced order: 501 and 502.
		assertEquals(2, orders.getChildCount());
		assertEquals(View.GONE, orders.getChildAt(0).findViewById(R.id.icon).getVisibility());
		// Order 501 counts price plus usemoney: 150.00 + 20.00 = 170.00.
		assertEquals("金额：170.00元", text(orders.getChildAt(0), R.id.money));
	}
}
