/*
 * Tests the category tab, which shows a strip of category titles over a ViewPager holding one
 * product list per category. The tab opens on the second category with that title highlighted.
 * Tapping a product opens the product page, and tapping a title switches pages. After a category
 * is removed on the server, pulling a list down rebuilds both the pages and the titles.
 */
package com.evtelin.yotaapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProductsCategoryFragmentActivityTest extends AppTestCase {

	private ProductsCategoryFragmentActivity tab() {
		ProductsCategoryFragmentActivity tab = new ProductsCategoryFragmentActivity();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		// The pager exists only after the categories load, so the wait covers both a null pager
		// and an empty adapter.
		waitUntil(() -> tab.viewPager != null && tab.viewPager.getAdapter().getCount() > 0);
		return tab;
	}

	private ListView page(ProductsCategoryFragmentActivity tab, int index) {
		// Reads a page from viewPagerViewList by index rather than from the pager's children.
		return (ListView) tab.viewPagerViewList.get(index).findViewById(R.id.listView);
	}

	@Test
	public void showsAPagePerCategoryOnTheSecondTabAndOpensTheTappedProduct() {
		ProductsCategoryFragmentActivity tab = tab();
		LinearLayout titles = (LinearLayout) tab.getView().findViewById(R.id.appGroupTitleLayout);
		assertEquals(3, titles.getChildCount());
		assertEquals("增肌餐", ((TextView) titles.getChildAt(1)).getText().toString());
		assertEquals(1, tab.viewPager.getCurrentItem());
		assertEquals(Color.parseColor("#F8D807"), ((TextView) titles.getChildAt(1)).getCurrentTextColor());
		ListView list = page(tab, 1);
		// Headers and footers are subtracted so that only the two product rows are counted.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		assertEquals("https://api.yotafood.com/product/105/", shadowOf(tab.getActivity()).getNextStartedActivity().getStringExtra("url"));
		titles.getChildAt(2).performClick();
		assertEquals(2, tab.viewPager.getCurrentItem());
	}

	@Test
	public void productRowsShowTheirPictureFromTheServer() {
		ListView list = page(tab(), 1);
		ImageView pic = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.productPic);
		waitUntil(() -> pic.getDrawable() instanceof BitmapDrawable);
		// 种子图片由后台替身以占位图（48×48）返回
		assertEquals(48, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void pullToRefreshRebuildsThePagesWhenACategoryWasDropped() {
		ProductsCategoryFragmentActivity tab = tab();
		ViewPager pager = tab.viewPager;
		// Only the server's list changes here, and the tab still shows three pages until a refresh
		// reloads them.
		server.catalogArea.categories.remove(2);
		ListView list = page(tab, 1);
		long t = SystemClock.uptimeMillis();
		// A down at y 10, a move to y 600 and an up there, all within 100 ms, make a 590-pixel
		// downward pull.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
		// Three categories minus the removed one leave two pages and two titles.
		waitUntil(() -> pager.getAdapter().getCount() == 2);
		assertEquals(2, ((LinearLayout) tab.getView().findViewById(R.id.appGroupTitleLayout)).getChildCount());
	}
}
