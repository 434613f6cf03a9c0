package com.evtelin.yotaapp.activity.center.mindcard;

import static com.evtelin.yotaapp.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.server.Account;
import com.evtelin.yotaapp.util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MindcardOpenActivityTest extends AppTestCase {

	@Test
	public void opensTheCardFromItsRowIntoTheBalance() throws Exception {
		Account user = login("13800000001");
		MindCardActivity cards = Robolectric.buildActivity(MindCardActivity.class).setup().get();
		ListView listView = (ListView) cards.findViewById(R.id.listView);
		tap(cards, "我的心意卡");
		waitUntil(() -> listView.getAdapter().getCount() == 2);
		listView.getAdapter().getView(1, null, listView).findViewById(R.id.openButton).performClick();

		MindcardOpenActivity open = Robolectric.buildActivity(MindcardOpenActivity.class,
				shadowOf(cards).getNextStartedActivity()).setup().get();
		assertEquals("生日心意卡", ((TextView) open.findViewById(R.id.name)).getText().toString());
		tap(open, "立即开卡");
		waitUntil(() -> "开卡成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, open.findViewById(R.id.open).getVisibility());
		assertEquals("300.00", user.money.toPlainString());
		assertEquals("300.00", AppUtil.CurrentUser(open).getMoney().toPlainString());
		assertEquals("100.00", user.moneyLog.get(user.moneyLog.size() - 1).optString("money"));
	}
}
