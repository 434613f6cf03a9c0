/*
 * Checks the wallet screen against the server: the balance label and the movements list come from
 * the server account, not from the state held since login. The two recharge buttons must open the
 * card-redeem screen and the online recharge screen.
 */
package com.evtelin.yotaapp.activity.center.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.Taps;
import com.evtelin.yotaapp.server.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigDecimal;

public class MoneyListActivityTest extends AppTestCase {

	@Test
	public void showsTheServersBalanceAndMovementsAndOpensBothRecharges() throws Exception {
		Account user = login("13800000001");
		// Set after login, so a displayed 170.00 proves the screen fetched the server's balance
		// instead of the 200.00 the logged-in user started with.
		user.money = new BigDecimal("170.00");
		user.moneyLog.add(new JSONObject().put("money", "-30.00").put("demo", "订单支付 201601011001"));
		MoneyListActivity wallet = Robolectric.buildActivity(MoneyListActivity.class).setup().get();
		ListView listView = (ListView) wallet.findViewById(R.id.listView);
		// Exactly one row is shown, so this account's log holds no other entries.
		waitUntil(() -> listView.getAdapter().getCount() == 1);
		assertEquals("170.00", ((TextView) wallet.findViewById(R.id.money)).getText().toString());
		// The movement keeps its sign and gets the yuan suffix.
		assertEquals("-30.00元", ((TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.pointValue)).getText().toString());

		Taps.tap(wallet, "实体卡兑换");
		assertEquals(MoneyRechargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
		Taps.tap(wallet, "在线充值");
		assertEquals(OnlineMoneyRechargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
	}
}
