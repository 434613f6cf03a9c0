/*
 * Covers buying, sharing, opening and sent-out listing of gift cards through the card screen and
 * the fake server. Buying sets the payment service to succeed and waits for the card list to grow.
 * Sharing checks the SMS body and the request sent through WXAPIFactory. Opening moves the card's
 * value into the account balance and the money log. The helpers row and text build a fresh row
 * view by position and read a TextView inside it.
 */
package com.evtelin.yotaapp.activity.center.mindcard;

import static com.evtelin.yotaapp.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.pay.PayService;
import com.evtelin.yotaapp.server.Account;
import com.evtelin.yotaapp.util.AppUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MindCardActivityTest extends AppTestCase {

	@Test
	public void buysTheShownCardAndListsItOnceThePaymentWentThrough() throws Exception {
		login("13800000001");
		MindCardActivity cards = Robolectric.buildActivity(MindCardActivity.class).setup().get();
		// The shop view shows the first card once the cards have loaded; the right arrow then
		// moves to the next card.
		waitUntil(() -> "生日心意卡".equals(text(cards.findViewById(R.id.buyView), R.id.mindCardName)));
		cards.findViewById(R.id.right_arrowView).performClick();
		assertEquals("售价：190.00 元", text(cards.findViewById(R.id.buyView), R.id.mindCardPrice));
		PayService.setPaid(true);
		tap(cards, "支付宝支付");
		waitUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView listView = (ListView) cards.findViewById(R.id.listView);
		// After payment the list reloads with three rows, and the card just bought is first with
		// its actions visible.
		waitUntil(() -> listView.getAdapter().getCount() == 3);
		assertEquals("感恩心意卡", text(row(listView, 0), R.id.name));
		assertEquals(View.VISIBLE, row(listView, 0).findViewById(R.id.operateView).getVisibility());
		assertEquals("已开卡", text(row(listView, 1), R.id.stateLable));
	}

	@Test
	public void sharesAnOwnCardAndListsTheOnesSentOut() throws Exception {
		login("13800000001");
		// lastReq is cleared first, so the wait below can only be satisfied by this test's share
		// request.
		WXAPIFactory.lastReq = null;
		MindCardActivity cards = Robolectric.buildActivity(MindCardActivity.class).setup().get();
		ListView listView = (ListView) cards.findViewById(R.id.listView);
		tap(cards, "我的心意卡");
		// This account's own cards tab holds two cards.
		waitUntil(() -> listView.getAdapter().getCount() == 2);
		row(listView, 1).findViewById(R.id.shareButton).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.sms).performClick();
		assertEquals("价值100.00元的生日心意卡，开卡后存入余额。地址:http://127.0.0.1/mindcard/receive/XY",
				shadowOf(cards).getNextStartedActivity().getStringExtra("sms_body").replaceAll("XY\\d+", "XY"));
		dialog.findViewById(R.id.weixinFriend).performClick();
		waitUntil(() -> WXAPIFactory.lastReq != null);
		assertEquals("小明送您一张生日心意卡", WXAPIFactory.lastReq.message.title);

		tap(cards, "已送出");
		waitUntil(() -> listView.getAdapter().getCount() == 1);
		// The sent-out tab lists one card, already claimed by the other seeded account.
		assertEquals("已被13800000002领取", text(row(listView, 0), R.id.stateLable));
	}

	@Test
	public void opensAnOwnCardIntoTheBalance() throws Exception {
		Account user = login("13800000001");
		MindCardActivity cards = Robolectric.buildActivity(MindCardActivity.class).setup().get();
		ListView listView = (ListView) cards.findViewById(R.id.listView);
		tap(cards, "我的心意卡");
		waitUntil(() -> listView.getAdapter().getCount() == 2);
		row(listView, 1).findViewById(R.id.openButton).performClick();
		MindcardOpenActivity open = Robolectric.buildActivity(MindcardOpenActivity.class,
				shadowOf(cards).getNextStartedActivity()).setup().get();
		assertEquals("生日心意卡", ((TextView) open.findViewById(R.id.name)).getText().toString());
		tap(open, "立即开卡");
		waitUntil(() -> "开卡成功".equals(ShadowToast.getTextOfLatestToast()));
		// The opened card is worth 100.00, so the seeded 200.00 balance becomes 300.00.
		assertEquals("300.00", AppUtil.CurrentUser(open).getMoney().toPlainString());
		// Opening appends a +100.00 entry to the server's money log.
		assertEquals("100.00", user.moneyLog.get(user.moneyLog.size() - 1).optString("money"));
	}

	private static View row(ListView listView, int position) {
		// A null convertView makes the adapter inflate a new row, which is not attached to the
		// list.
		return listView.getAdapter().getView(position, null, listView);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
