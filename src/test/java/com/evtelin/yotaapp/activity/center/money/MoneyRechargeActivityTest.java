/*
 * Checks redeeming prepaid cards: a card can be used once, either for one's own account or for
 * another phone entered twice. The card helper types the number and password and taps Redeem. The
 * checks follow the toast text and both server balances.
 */
package com.evtelin.yotaapp.activity.center.money;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.Taps;
import com.evtelin.yotaapp.util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MoneyRechargeActivityTest extends AppTestCase {

	private static void card(MoneyRechargeActivity screen, String number, String pwd) {
		Taps.type(screen, R.id.cardNumberField, number);
		Taps.type(screen, R.id.cardPwdField, pwd);
		Taps.tap(screen, "立即兑换");
	}

	@Test
	public void redeemsEachCardOnceForTheOwnAccountOrAnotherPhone() throws Exception {
		login("13800000001");
		MoneyRechargeActivity screen = Robolectric.buildActivity(MoneyRechargeActivity.class).setup().get();
		card(screen, "YT20160001", "628301");
		// 200.00 + 100.00 puts the own balance at 300.00.
		waitUntil(() -> "充值成功，100.00元已充值到帐户余额".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("300.00", AppUtil.CurrentUser(screen).getMoney().toPlainString());
		// A successful redemption clears the number field, so the helper types into an empty field
		// next time.
		assertEquals("", ((EditText) screen.findViewById(R.id.cardNumberField)).getText().toString());

		card(screen, "YT20160001", "628301");
		// Redeeming the same card again is refused by the server.
		waitUntil(() -> "该充值卡已使用".equals(ShadowToast.getTextOfLatestToast()));

		Taps.tap(screen, "给他人充值");
		Taps.type(screen, R.id.phone, "13800000002");
		Taps.type(screen, R.id.phoneConfirm, "13800000020");
		card(screen, "YT20160002", "917452");
		// Asserted without waiting, so the mismatch is caught on the screen before any request.
		assertEquals("两次输入的充值手机号不相同，请重新输入", ShadowToast.getTextOfLatestToast());

		Taps.type(screen, R.id.phoneConfirm, "13800000002");
		card(screen, "YT20160002", "917452");
		waitUntil(() -> "充值成功，200.00元已充值到 13800000002 帐户余额".equals(ShadowToast.getTextOfLatestToast()));
		// The other account goes from 35.50 to 35.50 + 200.00 = 235.50.
		assertEquals("235.50", server.account("13800000002").money.toPlainString());
		// The own balance is unchanged when the card is redeemed for another phone.
		assertEquals("300.00", server.account("13800000001").money.toPlainString());
	}
}
