/*
 * Checks IndexActivity against the local server. Banner pages that carry a link open it, and the
 * one without a link has no click listener. The ordering and about buttons start MainActivity with
 * the matching page.
 */
package com.evtelin.yotaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.yotaapp.fragment.AboutFragmentActivity;
import com.evtelin.yotaapp.fragment.ProductsCategoryFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IndexActivityTest extends AppTestCase {

	@Test
	public void bannersWithDotsOpenTheirLinksAndTheOrderButtonOpensTheOrderingTab() {
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// The pager gets its adapter only once the server's reply is handled, so the test waits
		// for it.
		waitUntil(() -> pager.getAdapter() != null);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.viewpagerPoint);
		assertEquals(View.VISIBLE, dots.getVisibility());
		// Three banners give three dots, and the dots must be visible.
		assertEquals(3, dots.getChildCount());
		// Clicking the second page starts an activity carrying that banner's link in its url
		// extra.
		pager.getChildAt(1).performClick();
		assertEquals("https://api.shop.example/activity/2/", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		// Moving to the third page and idling lets the pager lay that page out before it is
		// checked.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pager.getChildAt(2).hasOnClickListeners());
		// Taps.tap is given the button's label. The started Intent names MainActivity, and the
		// static MainActivity.indexClass records the products category tab as the one to show.
		Taps.tap(activity, "订餐");
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(ProductsCategoryFragmentActivity.class, MainActivity.indexClass);
	}

	@Test
	public void aboutButtonOpensTheAboutPageInMainActivity() {
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Taps.tap(activity, "关于");
		// MainActivity is built from the Intent the tap started, and idling lets its fragment
		// transaction run before the first fragment is checked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof AboutFragmentActivity);
		assertEquals("教练列表", ((TextView) main.findViewById(R.id.nav_right)).getText().toString());
	}
}
