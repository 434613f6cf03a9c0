/*
 * Covers the address list screen. address stores addresses on the server before the screen opens.
 * The test then checks the out-of-range prompt, setting the default address, delete after
 * confirmation, and opening the editor with the remaining row.
 */
package com.evtelin.yotaapp.activity.center.address;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.Address;
import com.evtelin.yotaapp.server.Account;
import com.evtelin.yotaapp.server.BackendServer;
import com.evtelin.yotaapp.util.AppUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AddressListActivityTest extends AppTestCase {

	/** Stores an address through the stand-in, as addressCreate does. */
	static JSONObject address(BackendServer server, Account user, String name, long addressLibId) throws Exception {
		// The building id is stored as a string. The returned JSON object is what tests later read
		// "id" from.
		return server.addressArea.add(user, new JSONObject().put("userName", name).put("phone", "13900000000")
				.put("address", "8层801").put("addressLibId", "" + addressLibId));
	}

	@Test
	public void setsDefaultDeletesAfterConfirmingAndOpensTheEditor() throws Exception {
		// Both addresses are stored before login and before the screen opens, so the first load
		// lists them. Row 0 is 张三 at building 101 and row 1 is 李四 at building 108.
		Account user = server.account("13800000001");
		address(server, user, "张三", 101);
		JSONObject far = address(server, user, "李四", 108);
		login("13800000001");
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.listView);
		waitUntil(() -> listView.getAdapter().getCount() == 2);
		// 楼宇不在配送范围内的地址显示提示
		assertEquals(View.GONE, listView.getAdapter().getView(0, null, listView).findViewById(R.id.promptLable).getVisibility());
		assertEquals(View.VISIBLE, listView.getAdapter().getView(1, null, listView).findViewById(R.id.promptLable).getVisibility());

		// Tapping the icon of row 1 makes that address the current user's addressId, which is
		// compared with far's stored id.
		listView.getAdapter().getView(1, null, listView).findViewById(R.id.iconLayout).performClick();
		waitUntil(() -> far.optString("id").equals(AppUtil.CurrentUser(list).getAddressId()));

		listView.getAdapter().getView(0, null, listView).findViewById(R.id.deleteLayout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling the delete dialog leaves both addresses on the server.
		dialog.findViewById(R.id.cannel).performClick();
		assertEquals(2, user.addresses.size());
		listView.getAdapter().getView(0, null, listView).findViewById(R.id.deleteLayout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
		// Confirming removes 张三 both on the server and in the list, so only 李四 remains at row 0.
		waitUntil(() -> user.addresses.size() == 1 && listView.getAdapter().getCount() == 1);

		listView.getAdapter().getView(0, null, listView).findViewById(R.id.editLayout).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(AddressCreateOrEditActivity.class.getName(), edit.getComponent().getClassName());
		// The editor receives the remaining row as an Address bean in the "address" extra.
		assertEquals("李四", ((Address) edit.getSerializableExtra("address")).getUserName());
	}
}
