/*
 * Opens the address picker for one building with the same extras the webpage uses. It checks that
 * only that building's addresses are listed and that picking one returns it. A building with no
 * addresses offers only an add button, and that button opens the editor with the building fixed.
 */
package com.evtelin.yotaapp.activity.center.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.AddressLib;
import com.evtelin.yotaapp.server.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AddressSelectListActivityTest extends AppTestCase {

	private AddressSelectListActivity open(long addressLibId) {
		// 与网页的 addressSelect 相同的参数
		Intent intent = new Intent().putExtra("addressLibId", addressLibId).putExtra("addressLibName", "楼宇")
				.putExtra("isAddressLib", true).putExtra("addressLibs", "地址");
		return Robolectric.buildActivity(AddressSelectListActivity.class, intent).setup().get();
	}

	@Test
	public void returnsTheAddressPickedForTheBuildingOrOffersToAddOne() throws Exception {
		Account user = server.account("13800000001");
		// The address at building 102 must be filtered out, leaving only 李四's address at 101,
		// hence a count of 1.
		AddressListActivityTest.address(server, user, "张三", 102);
		JSONObject wanted = AddressListActivityTest.address(server, user, "李四", 101);
		login("13800000001");
		AddressSelectListActivity select = open(101);
		ListView listView = (ListView) select.findViewById(R.id.listView);
		waitUntil(() -> listView.getAdapter().getCount() == 1);
		listView.performItemClick(null, 0, 0);
		// Picking returns result code 200 with the address id as a long and the formatted address
		// string.
		assertEquals(200, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		assertEquals(Long.parseLong(wanted.optString("id")), result.getLongExtra("addressId", 0));
		assertEquals("李四 13900000000\n北京市东城区王府井大街255号 8层801", result.getStringExtra("address"));

		// 该楼宇没有地址：只能添加，楼宇已定
		AddressSelectListActivity none = open(103);
		// Building 103 has no addresses, so the add layout becomes visible once loading ends.
		waitUntil(() -> none.findViewById(R.id.addressAddLayout).getVisibility() == View.VISIBLE);
		none.findViewById(R.id.addressAddLayout).performClick();
		Intent add = shadowOf(none).getNextStartedActivity();
		assertEquals(AddressCreateOrEditActivity.class.getName(), add.getComponent().getClassName());
		// The building handed to the editor cannot be changed on the map.
		assertFalse(((AddressLib) add.getSerializableExtra("selectAddressLib")).isCanSelectMap());
	}
}
