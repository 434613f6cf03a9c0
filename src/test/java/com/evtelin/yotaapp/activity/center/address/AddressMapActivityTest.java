/*
 * Exercises the building picker on the map screen. The position for LocationClient is set through
 * system properties before setup. A far position yields only a placeholder row that cannot be
 * submitted. The default position yields "当前位置" plus nearby buildings, and focusing the search
 * field hides the map and searches by text.
 */
package com.evtelin.yotaapp.activity.center.address;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.Taps;
import com.evtelin.yotaapp.bean.AddressLib;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddressMapActivityTest extends AppTestCase {

	private AddressMapActivity open() {
		return Robolectric.buildActivity(AddressMapActivity.class, new Intent().putExtra("isCreateFirst", true)).setup().get();
	}

	private String row(AddressMapActivity map, int position) {
		// listData rows are maps, and the shown name sits under "addressLibName".
		return (String) map.listData.get(position).get("addressLibName");
	}

	@Test
	public void picksANearbyOrSearchedBuildingAndFlagsPlacesOutOfRange() throws Exception {
		login("13800000001");
		System.setProperty(LocationClient.LATITUDE_PROPERTY, "39.9834");
		System.setProperty(LocationClient.LONGITUDE_PROPERTY, "116.3160");
		AddressMapActivity far = open();
		// The properties are cleared right after the first open, so the second open uses the
		// default position. The far position must therefore be read during setup.
		System.clearProperty(LocationClient.LATITUDE_PROPERTY);
		System.clearProperty(LocationClient.LONGITUDE_PROPERTY);
		waitUntil(() -> far.listData.size() == 1);
		assertEquals("该地址暂无法送达", row(far, 0));
		// The placeholder row can be picked, but submitting still refuses with a toast.
		far.listview.performItemClick(null, 0, 0);
		far.findViewById(R.id.okSubmit).performClick();
		assertEquals("请选择楼宇", ShadowToast.getTextOfLatestToast());

		AddressMapActivity map = open();
		ListView listView = map.listview;
		waitUntil(() -> map.listData.size() == 5);
		assertEquals("当前位置", row(map, 0));
		// Row 0 is the current position, so row 1 is the first real building, which is passed on
		// as "selectAddressLib".
		listView.performItemClick(null, 1, 1);
		map.findViewById(R.id.okSubmit).performClick();
		AddressLib picked = (AddressLib) shadowOf(map).getNextStartedActivity().getSerializableExtra("selectAddressLib");
		assertEquals("王府井百货大楼", picked.getName());

		map.findViewById(R.id.search).requestFocus();
		assertEquals(View.GONE, map.findViewById(R.id.mapViewLayout).getVisibility());
		Taps.type(map, R.id.search, "银泰");
		waitUntil(() -> map.listData.size() == 1 && "银泰中心".equals(row(map, 0)));
	}
}
