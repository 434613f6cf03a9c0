/*
 * Types a query into the building search, waits for the matches, and checks that picking one opens
 * the address editor with that building.
 */
package com.evtelin.yotaapp.activity.center.address;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.Taps;
import com.evtelin.yotaapp.bean.AddressLib;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddressLibSearchActivityTest extends AppTestCase {

	@Test
	public void findsBuildingsByTextAndOpensTheEditorWithOne() throws Exception {
		login("13800000001");
		AddressLibSearchActivity search = Robolectric.buildActivity(AddressLibSearchActivity.class).setup().get();
		ListView listView = (ListView) search.findViewById(R.id.listView);
		Taps.type(search, R.id.search, "国贸");
		// "国贸" matches two buildings. Item 1 is "国贸大厦B座", which is passed on as
		// "selectAddressLib".
		waitUntil(() -> listView.getAdapter().getCount() == 2);
		listView.performItemClick(null, 1, 1);
		Intent edit = shadowOf(search).getNextStartedActivity();
		assertEquals(AddressCreateOrEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("国贸大厦B座", ((AddressLib) edit.getSerializableExtra("selectAddressLib")).getName());

		// A longer query with no match must empty the list, proving old results are cleared.
		Taps.type(search, R.id.search, "国贸火星");
		waitUntil(() -> listView.getAdapter().getCount() == 0);
	}
}
