/*
 * Loads the product list into a bare host, waits for six products, and checks the first one's chef
 * in the raw list data. Tapping a row opens its product page, the right nav button opens the
 * delivery-range page, and the left nav image finishes the host.
 */
package com.evtelin.yotaapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProductsFragmentActivityTest extends AppTestCase {

	@Test
	public void listsProductsWithTheirChefAndOpensTheTappedOneAndTheRange() {
		ProductsFragmentActivity products = new ProductsFragmentActivity();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, products).commitNow();
		waitUntil(() -> products.adapter.getCount() == 6);
		// listData holds one map per product, so the chef is checked in the loaded data rather
		// than in a view.
		assertEquals("王师傅", products.listData.get(0).get("chefName"));
		ListView list = (ListView) host.findViewById(R.id.listView);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals("http://api.mealshop.example/product/101/", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
		TextView range = (TextView) host.findViewById(R.id.nav_right);
		assertEquals("配送范围", range.getText().toString());
		range.performClick();
		assertEquals("http://api.mealshop.example/range.html", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
		host.findViewById(R.id.nav_left_image).performClick();
		assertTrue(host.isFinishing());
	}
}
