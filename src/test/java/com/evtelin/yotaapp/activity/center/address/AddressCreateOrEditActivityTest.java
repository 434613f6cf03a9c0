/*
 * Adds an address for a building handed over as the "selectAddressLib" extra, then reopens the
 * editor with that stored address and renames the contact. Along the way it checks the
 * missing-phone validation, the switch to AddressListActivity, and that the new address becomes
 * the current user's default.
 */
package com.evtelin.yotaapp.activity.center.address;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.Taps;
import com.evtelin.yotaapp.bean.Address;
import com.evtelin.yotaapp.bean.AddressLib;
import com.evtelin.yotaapp.server.Account;
import com.evtelin.yotaapp.util.AppUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddressCreateOrEditActivityTest extends AppTestCase {

	@Test
	public void addsAnAddressAsTheDefaultThenEditsIt() throws Exception {
		Account user = login("13800000001");
		// The building is built by hand. Its name is stored with the address, and its address line
		// begins the formatted address checked at the end.
		AddressLib building = new AddressLib();
		building.setId(101L);
		building.setName("王府井百货大楼");
		building.setAddressLibs("北京市东城区王府井大街255号");
		AddressCreateOrEditActivity add = Robolectric.buildActivity(AddressCreateOrEditActivity.class,
				new Intent().putExtra("selectAddressLib", building)).setup().get();
		Taps.type(add, R.id.userAddress, "8层801");
		Taps.type(add, R.id.userName, "张三");
		Taps.tap(add, "添加收货地址");
		// Address and name are filled but the phone is empty, so saving stops at this toast.
		assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
		Taps.type(add, R.id.phone, "13900000000");
		Taps.tap(add, "添加收货地址");
		waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful add the screen moves to AddressListActivity. The stored address
		// carries the building name and becomes the current user's addressId.
		assertEquals(AddressListActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		assertEquals("王府井百货大楼", user.addresses.get(0).optString("addressLibName"));
		assertEquals(user.addresses.get(0).optString("id"), AppUtil.CurrentUser(add).getAddressId());

		// The stored JSON goes through Address.jsonTransform to give the bean the editor expects
		// as its "address" extra.
		Address address = Address.jsonTransform(new JSONArray().put(user.addresses.get(0))).get(0);
		AddressCreateOrEditActivity edit = Robolectric.buildActivity(AddressCreateOrEditActivity.class,
				new Intent().putExtra("selectAddressLib", building).putExtra("address", address)).setup().get();
		Taps.type(edit, R.id.userName, "王五");
		Taps.tap(edit, "保存收货地址");
		waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The current address reads as "name phone", a newline, then the building address and the
		// room joined by a space. It shows the new name with the phone kept from the add.
		assertEquals("王五 13900000000\n北京市东城区王府井大街255号 8层801", AppUtil.CurrentUser(edit).getAddress());
	}
}
