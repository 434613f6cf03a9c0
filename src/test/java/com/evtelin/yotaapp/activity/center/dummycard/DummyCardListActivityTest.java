/*
 * Loads the user's gift cards and checks that each row's title follows the card's state. It then
 * shares the usable card to Weixin Moments and checks the request sent to the Weixin API.
 */
package com.evtelin.yotaapp.activity.center.dummycard;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DummyCardListActivityTest extends AppTestCase {

	@Test
	public void showsCardsByStateAndSharesAUsableOne() throws Exception {
		login("13800000001");
		// lastReq is cleared before the screen opens, so the later wait only sees this share.
		WXAPIFactory.lastReq = null;
		DummyCardListActivity cards = Robolectric.buildActivity(DummyCardListActivity.class).setup().get();
		ListView listView = (ListView) cards.findViewById(R.id.listView);
		// Of the four cards, row 0 is usable and shows "送出" with the share icon. Rows 1 and 2 show
		// the used and expired titles.
		waitUntil(() -> listView.getAdapter().getCount() == 4);
		assertEquals("已领用", text(listView, 1));
		assertEquals("已过期", text(listView, 2));
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("送出", text(listView, 0));
		assertEquals(View.VISIBLE, row.findViewById(R.id.appshareIcon).getVisibility());

		row.findViewById(R.id.shareView).performClick();
		// The weixinCircle button sends to WXSceneTimeline, and the description is built from the
		// sender's name.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.weixinCircle).performClick();
		waitUntil(() -> WXAPIFactory.lastReq != null);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
		assertEquals("小红送您的一份心意", WXAPIFactory.lastReq.message.description);
	}

	/**
	 * getView is called with no view to reuse, so each call builds the row afresh from the
	 * adapter's current data.
	 */
	private static String text(ListView listView, int row) {
		return ((TextView) listView.getAdapter().getView(row, null, listView).findViewById(R.id.appShareTitle)).getText().toString();
	}
}
