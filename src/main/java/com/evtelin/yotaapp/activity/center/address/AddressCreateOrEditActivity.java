/*
 * Form for adding a delivery address, or for editing the one passed in the "address" extra, tied
 * to a building (AddressLib) chosen earlier or from the map picker. onCreate reads the extras,
 * prefills the fields in edit mode and calls flush. flush copies the selected building's labels
 * and id into the views and into addressLibId. The submit handler validates the fields in order,
 * posts either editAddress or addressCreate, then opens an address list. A map picker result
 * replaces the selected building and calls flush again.
 */
package com.evtelin.yotaapp.activity.center.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.Address;
import com.evtelin.yotaapp.bean.AddressLib;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

// 添加或编辑收货地址
public class AddressCreateOrEditActivity extends BaseActivity {

	TextView addressLib,addressLibName;

	EditText userAddress, userName, phone;
	
	// 选中的楼宇
	AddressLib selectAddressLib;

	/**
	 * Null selects create mode; non-null selects edit mode, which sends the address id and changes
	 * the title and button text.
	 */
	Address address = null;

	/**
	 * 0 means no building is chosen and blocks submission; flush sets it from selectAddressLib,
	 * and -1 is handled as a current-location entry.
	 */
	Long addressLibId = 0L;

	/**
	 * Decides which list screen opens after a successful create.
	 */
	boolean isSelectList = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_create_edit);

		addressLib = (TextView) findViewById(R.id.addressLib);
		addressLibName = (TextView) findViewById(R.id.addressLibName);
		userAddress = (EditText) findViewById(R.id.userAddress);
		userName = (EditText) findViewById(R.id.userName);
		phone = (EditText) findViewById(R.id.phone);

		address = (Address) getIntent().getSerializableExtra("address");
		isSelectList = getIntent().getBooleanExtra("isSelectList", false);
		selectAddressLib = (AddressLib) getIntent().getSerializableExtra("selectAddressLib");
		setBackShow(true);
		setTitle(address == null ? "添加收货地址" : "编辑收货地址");
		((Button) findViewById(R.id.operateButton))
				.setText(address == null ? "添加收货地址" : "保存收货地址");

		if (address != null) {
			userAddress.setText(address.getAddress());
			userName.setText(address.getUserName());
			phone.setText(address.getPhone());
		}
		
		// flush reads selectAddressLib directly, so this screen expects the selectAddressLib extra
		// to be present.
		flush();
		
		findViewById(R.id.mapSelectView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The map picker opens only for a selected building that allows map selection; 204
				// is passed as the request code.
				if(selectAddressLib!=null&&selectAddressLib.isCanSelectMap()){
					Intent mainIntent = new Intent(activity,AddressMapActivity.class );
					activity.startActivityForResult(mainIntent,204);
				}
				
			}
		});
		
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not requestCode, so the picker must finish with result
		// code 204; a result without a building in selectAddressLib keeps the current one.
		if(resultCode==204&&data!=null){
			AddressLib temp = (AddressLib) data.getSerializableExtra("selectAddressLib");
			if(temp!=null){
				selectAddressLib = temp;
				flush();
			}
		}
	}
	
	private void flush(){
		addressLib.setText(selectAddressLib.getAddressLibs());
		addressLibName.setText(selectAddressLib.getName());
		addressLibId = selectAddressLib.getId();
		// Id -1 swaps both labels for placeholder texts, and the first of these is what later gets
		// sent as the addressLib parameter.
		if(addressLibId==-1){
			addressLib.setText("填写详细地址");
			addressLibName.setText("当前位置");
		}
	}

	public void createOrEditAddressClick(View view) {
		// Checks run in order and the first failure shows its toast and stops; e.g. building id 0
		// plus an empty name reports only the building. The Long unboxes here, so any Long 0
		// compares equal.
		if (addressLibId == 0) {
			Toast.makeText(this, "请输入楼宇查询", Toast.LENGTH_LONG).show();
		} else if (userAddress.getText().toString().length() == 0) {
			Toast.makeText(this, "请输入地址", Toast.LENGTH_LONG).show();
		} else if (userName.getText().toString().length() == 0) {
			Toast.makeText(this, "请输入联系人", Toast.LENGTH_LONG).show();
		} else if (phone.getText().toString().length() == 0) {
			Toast.makeText(this, "请输入联系电话", Toast.LENGTH_LONG).show();
		} else {
			// 编辑地址
			if (address != null) {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("id", address.getId());
				param.put("address", userAddress.getText().toString());
				param.put("userName", userName.getText().toString());
				param.put("phone", phone.getText().toString());
				// The building is sent as the text shown on screen rather than read from
				// selectAddressLib, and its id is sent as a string.
				param.put("addressLib", addressLib.getText().toString());
				param.put("addressLibId", "" + addressLibId);

				AppUtil.postRequest(AppUtil.cmd.editAddress.name(), param,
						activity, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								// The reply is not inspected: any message shows the success toast
								// and opens the list.
								try {
									Toast.makeText(activity, "修改成功",
											Toast.LENGTH_LONG).show();
									Intent mainIntent = new Intent(activity,
											AddressListActivity.class);
									activity.startActivity(mainIntent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
			// 添加地址
			if (address == null) {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("address", userAddress.getText().toString());
				param.put("userName", userName.getText().toString());
				param.put("phone", phone.getText().toString());
				param.put("addressLib", addressLib.getText().toString());
				param.put("addressLibId", "" + addressLibId);

				AppUtil.postRequest(AppUtil.cmd.addressCreate.name(), param,
						activity, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								try {
									Toast.makeText(activity, "添加成功",
											Toast.LENGTH_LONG).show();

									// The flag from the launching intent sends the user back to
									// the selection list or to the plain address list.
									if (isSelectList) {
										Intent mainIntent = new Intent(
												activity,
												AddressSelectListActivity.class);
										activity.startActivity(mainIntent);
									} else {
										Intent mainIntent = new Intent(
												activity,
												AddressListActivity.class);
										activity.startActivity(mainIntent);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause under the same name, so the
		// analytics agent can time this screen.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("addressOrEdit"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("addressOrEdit"); // 统计页面
	}

}
