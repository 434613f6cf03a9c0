/*
 * Seeds three orders on the server and walks the order list through its tabs. The default tab
 * counts down, cancels an order and loads more; the paid tab shares; the remaining-meals tab
 * books. The activity's orderList, adapter, listView and dataMap fields are read directly to know
 * when each load is done.
 */
package com.evtelin.yotaapp.activity.center.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.Taps;
import com.evtelin.yotaapp.activity.center.meal.AppointmentReservationActivity;
import com.evtelin.yotaapp.server.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderListActivityTest extends AppTestCase {

	@Test
	public void listsCountsDownCancelsAndShares() throws Exception {
		Account user = login("13800000001");
		JSONObject address = server.addressArea.add(user, new JSONObject().put("userName", "小明").put("phone", "13800000001").put("address", "8层").put("addressLibId", 101));
		// productsId is the first three digits of the plan id, so plan 1021 belongs to product 102
		// and plan 1041 to product 104.
		for (String plan : new String[] { "1021", "1041" }) {
			server.orderArea.submit(user, new JSONObject().put("productsId", plan.substring(0, 3)).put("productPlanId", plan)
					.put("addressId", address.optString("id")).put("paymethod", "1"));
		}
		// The third order, submitted with money 200, is user.orders index 2, the one the paid tab
		// shows later.
		server.orderArea.submit(user, new JSONObject().put("productsId", "103").put("productPlanId", "1031")
				.put("addressId", address.optString("id")).put("paymethod", "1").put("money", "200"));
		OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		// Only the two orders without money show on the default tab.
		waitUntil(() -> activity.orderList.size() == 2);
		int second = activity.orderList.get(0).getSecond();
		// A lower remaining second count proves the countdown is ticking.
		waitUntil(() -> activity.orderList.get(0).getSecond() < second);
		View row = activity.adapter.getView(0, null, activity.listView);
		assertEquals("牛肉糙米饭\n x5餐次", ((TextView) row.findViewById(R.id.desc)).getText().toString());
		row.findViewById(R.id.cannel).performClick();
		// The cancel button opens a confirm dialog, and its ok button sends the cancel.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
		waitUntil(() -> activity.orderList.size() == 1);
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		// Cancelling row 0 closes user.orders index 1, the 1041 order, so the list shows the later
		// order first.
		assertEquals(1, user.orders.get(1).optInt("isClose"));
		View loading = activity.listView.findViewById(R.id.xlistview_footer_progressbar);
		// Tapping the footer loads more; the progress bar shows at once and hides when the load
		// ends.
		activity.listView.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitUntil(() -> loading.getVisibility() == View.GONE);

		Taps.tap(activity, "已支付");
		waitUntil(() -> activity.orderList.size() == 1 && activity.orderList.get(0).getPay() == 1);
		View paid = activity.adapter.getView(0, null, activity.listView);
		assertEquals(View.VISIBLE, paid.findViewById(R.id.share).getVisibility());
		paid.performClick();
		// Tapping a paid row opens the share link, which ends in the id of the order paid from
		// balance.
		assertEquals("https://shop.example/order/" + user.orders.get(2).optLong("id"), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

		Taps.tap(activity, "余餐");
		// dataMap is set only after the remaining-meals tab loads, so the rows can be built then.
		waitUntil(() -> activity.dataMap != null);
		activity.adapter.getView(0, null, activity.listView).performClick();
		assertEquals(AppointmentReservationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
