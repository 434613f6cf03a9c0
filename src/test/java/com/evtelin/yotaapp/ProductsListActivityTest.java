/*
 * Opens ProductsListActivity the way a web page does, through the yota bridge's foodSort call in
 * WebActivity. A known category must fill the title and list, while an unknown one leaves both
 * empty.
 */
package com.evtelin.yotaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.activity.WebAPPInterface;
import com.evtelin.yotaapp.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProductsListActivityTest extends AppTestCase {

	/** The web page's foodSort(id) call opens the screen. */
	private ProductsListActivity open(String id) {
		// These tests build WebActivity directly without LoadActivity, so the static start flag is
		// set by hand.
		LoadActivity.isStart = true;
		WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", "https://weixin.shop.example/")).setup().get();
		((WebAPPInterface) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("yota")).foodSort(id);
		// The screen is built from the Intent foodSort started, so it carries the category id
		// exactly as the page passed it.
		return Robolectric.buildActivity(ProductsListActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
	}

	@Test
	public void showsTheCategoryAndOpensTheTappedProduct() {
		ProductsListActivity activity = open("2");
		// mealCategory stays null until the server's category reply is handled.
		waitUntil(() -> activity.mealCategory != null);
		assertEquals("增肌餐", ((TextView) activity.findViewById(R.id.nav_title)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(2, activity.adapter.getCount());
		// The row at list position 2 is the product whose name is checked here and whose link is
		// checked next.
		assertEquals("鸡腿增肌餐", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.productName)).getText().toString());
		// Clicking that row opens the product's link in the url extra.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		assertEquals("https://api.shop.example/product/105/", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void unknownCategoryLeavesAnEmptyList() {
		ProductsListActivity activity = open("99");
		// The server log shows the request went out with id 99.
		waitUntil(() -> server.log.contains("productsList {\"id\":\"99\"}"));
		// Half a second more of real time, with the looper still idling, gives the reply time to
		// be handled before the checks that nothing was filled in.
		long settled = System.currentTimeMillis() + 500;
		waitUntil(() -> System.currentTimeMillis() > settled);
		assertNull(activity.mealCategory);
		assertEquals(0, activity.adapter.getCount());
	}
}
