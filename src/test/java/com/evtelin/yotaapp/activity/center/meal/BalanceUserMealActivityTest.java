/*
 * Checks the remaining-meals screen: it lists, per product, how many meals are left and which meal
 * each one can be scheduled for, and its button leads to the planning screen. After the server
 * account's meals are cleared, a pause/resume cycle must reload the list, show the empty state and
 * disable the button.
 */
package com.evtelin.yotaapp.activity.center.meal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BalanceUserMealActivityTest extends AppTestCase {

	@Test
	public void listsTheMealsLeftPerProductAndLeadsToScheduling() throws Exception {
		login("13800000001");
		ActivityController<BalanceUserMealActivity> controller = Robolectric.buildActivity(BalanceUserMealActivity.class).setup();
		BalanceUserMealActivity balance = controller.get();
		// Three products are loaded asynchronously from the seeded account.
		waitUntil(() -> balance.adapter.getCount() == 3);
		assertEquals("藜麦鸡胸减脂餐", balance.listData.get(0).get("productName"));
		assertEquals("剩余 5 餐", balance.listData.get(0).get("des"));
		assertEquals("可排午餐", balance.listData.get(0).get("support"));
		balance.findViewById(R.id.submit).performClick();
		assertEquals(AppointmentReservationActivity.class.getName(),
				shadowOf(balance).getNextStartedActivity().getComponent().getClassName());

		// 余餐都没有了：回到页面时显示空状态，不能去排餐
		server.account("13800000001").userMeals.clear();
		// The same instance is resumed instead of rebuilt, so the list must be fetched again on
		// resume to see the cleared meals.
		controller.pause().resume();
		waitUntil(() -> balance.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		// With nothing left, the schedule button is disabled along with showing the empty view.
		assertFalse(balance.findViewById(R.id.submit).isEnabled());
	}
}
