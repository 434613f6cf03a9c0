/*
 * Opens the nearby-buildings screen and checks that four buildings load and that the first, the
 * nearest, opens the address editor with that building as "selectAddressLib".
 */
package com.evtelin.yotaapp.activity.center.address;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.AddressLib;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddressPositionActivityTest extends AppTestCase {

	@Test
	public void listsTheBuildingsNearestTheDeviceFirst() throws Exception {
		login("13800000001");
		AddressPositionActivity position = Robolectric.buildActivity(AddressPositionActivity.class).setup().get();
		ListView listView = (ListView) position.findViewById(R.id.listView);
		waitUntil(() -> listView.getAdapter().getCount() == 4);
		// Position 0 is the nearest building.
		listView.performItemClick(null, 0, 0);
		Intent edit = shadowOf(position).getNextStartedActivity();
		assertEquals(AddressCreateOrEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("王府井百货大楼", ((AddressLib) edit.getSerializableExtra("selectAddressLib")).getName());
	}
}
