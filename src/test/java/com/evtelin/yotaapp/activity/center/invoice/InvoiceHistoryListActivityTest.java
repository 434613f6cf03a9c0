package com.evtelin.yotaapp.activity.center.invoice;

import static com.evtelin.yotaapp.activity.center.invoice.InvoiceDrawBillOrdersListActivityTest.invoice;
import static com.evtelin.yotaapp.activity.center.invoice.InvoiceDrawBillOrdersListActivityTest.order;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.server.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class InvoiceHistoryListActivityTest extends AppTestCase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheCompletedInvoicesAndOpensOne() throws Exception {
		Account user = login("13800000001");
		order(user, 501, "150.00", "20.00", 1);
		order(user, 502, "45.50", "0.00", 1);
		order(user, 503, "210.00", "0.00", 1);
		order(user, 504, "20.00", "0.00", 1);
		JSONObject issued = invoice(server, user, "1", 501, 502).put("state", 1);
		invoice(server, user, "0", 503);
		invoice(server, user, "0", 504);
		InvoiceHistoryListActivity screen = Robolectric.buildActivity(InvoiceHistoryListActivity.class).setup().get();
		ListView listView = (ListView) screen.findViewById(R.id.listView);
		waitUntil(() -> listView.getAdapter().getCount() == 2);
		assertEquals("处理中", text(listView.getAdapter().getView(0, null, listView), R.id.stateLable));
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals("已开票", text(row, R.id.stateLable));
		assertEquals("金额：215.50元", text(row, R.id.money));

		listView.performItemClick(row, 1, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(InvoiceDetailedActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(issued.optString("id"), detail.getStringExtra("id"));
	}
}
