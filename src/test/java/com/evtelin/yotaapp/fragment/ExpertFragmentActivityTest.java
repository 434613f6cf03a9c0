/*
 * Attaches the experts fragment to a bare host, waits for two experts, and checks the first row's
 * name and points total. Tapping the second row opens its detail page.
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

public class ExpertFragmentActivityTest extends AppTestCase {

	@Test
	public void listsExpertsWithTheirPlansTotalsAndOpensTheTappedExpert() {
		ExpertFragmentActivity experts = new ExpertFragmentActivity();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, experts).commitNow();
		waitUntil(() -> experts.adapter.getCount() == 2);
		ListView list = (ListView) host.findViewById(R.id.listView);
		// Position 0 is already an expert row, so this list has no header views, unlike the plan
		// list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("陈营养师", ((TextView) row.findViewById(R.id.expertName)).getText().toString());
		assertEquals("305", ((TextView) row.findViewById(R.id.tocalPointNumbers)).getText().toString());
		// The id passed is 0, so the expected expert 302 follows from position 1 alone.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals("达人详情", page.getStringExtra("title"));
		assertEquals("https://api.appsite.example/expert/302/", page.getStringExtra("url"));
	}
}
