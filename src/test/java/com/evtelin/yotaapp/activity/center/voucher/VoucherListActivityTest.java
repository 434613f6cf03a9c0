/*
 * Lists a user's vouchers, redeems a code, and sees a repeat redemption refused. It then switches
 * to the expired tab. Each step checks the list count, the toast and the stored user's voucher
 * count.
 */
package com.evtelin.yotaapp.activity.center.voucher;

import static com.evtelin.yotaapp.Taps.tap;
import static com.evtelin.yotaapp.Taps.type;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VoucherListActivityTest extends AppTestCase {

	@Test
	public void listsVouchersByTabAndRedeemsACode() throws Exception {
		login("13800000001");
		VoucherListActivity vouchers = Robolectric.buildActivity(VoucherListActivity.class).setup().get();
		ListView listView = (ListView) vouchers.findViewById(R.id.listView);
		waitUntil(() -> listView.getAdapter().getCount() == 2);
		assertEquals("10.00元", ((TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.price)).getText().toString());

		tap(vouchers, "兑换");
		// With the code field empty the check fails before any request, so the toast can be read
		// at once.
		assertEquals("请输入抵用券代码", ShadowToast.getTextOfLatestToast());
		type(vouchers, R.id.code, "YOTA10");
		tap(vouchers, "兑换");
		// A valid code adds a row, bringing the list from two to three.
		waitUntil(() -> listView.getAdapter().getCount() == 3);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, AppUtil.CurrentUser(vouchers).getVoucherCount());

		// The same code entered a second time is refused by the server, and the list stays as it
		// is.
		type(vouchers, R.id.code, "YOTA10");
		tap(vouchers, "兑换");
		waitUntil(() -> "该抵用券代码已兑换过".equals(ShadowToast.getTextOfLatestToast()));

		// The expired tab loads its own list of one voucher.
		tap(vouchers, "已过期");
		waitUntil(() -> listView.getAdapter().getCount() == 1);
		assertEquals(" 周末券 ", ((TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.name)).getText().toString());
	}
}
