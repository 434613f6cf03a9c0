/*
 * Loads the plan list into a bare host and checks a plan row's expert, tags and title, then checks
 * that tapping the third plan opens plan 203's detail page. Position 1 holds the first of three
 * plans and position 3 the last, so one view comes before the plans in the list.
 */
package com.evtelin.yotaapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlanFragmentActivityTest extends AppTestCase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsPlansWithExpertAndTagsUnderTheBannerAndOpensTheTappedPlan() {
		PlanFragmentActivity plans = new PlanFragmentActivity();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, plans).commitNow();
		waitUntil(() -> plans.adapter.getCount() == 3);
		ListView list = (ListView) host.findViewById(R.id.listView);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("陈营养师", text(row, R.id.expertName));
		// Each tag gets a # before it and a space after it, trailing space included: 减脂 and 控糖
		// give "#减脂 #控糖 ".
		assertEquals("#减脂 #控糖 ", text(row, R.id.planTags));
		assertEquals("21天减脂计划", text(row, R.id.title));
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);
		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals("方案详情", page.getStringExtra("title"));
		assertEquals("https://api.yotafood.com/plan/203/", page.getStringExtra("url"));
	}
}
