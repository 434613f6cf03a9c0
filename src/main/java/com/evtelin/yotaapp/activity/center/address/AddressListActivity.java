/*
 * Shows the user's delivery addresses in a list and lets them add, edit, delete or make one the
 * default. Each time the screen resumes, request() posts the address-list command, turns the reply
 * into addressList, and getData() rebuilds the row maps in listData, which the SimpleAdapter
 * holds. The adapter's getView reads addressList at the same position, so both lists must keep the
 * same order and size. The default and delete actions post their own command and call request() on
 * reply, so the list is redrawn from the server and not edited locally.
 */
package com.evtelin.yotaapp.activity.center.address;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.Address;
import com.evtelin.yotaapp.bean.AddressLib;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity {
	SimpleAdapter adapter;
	ListView listview;
	/**
	 * Row maps bound by the adapter. getData() clears and refills this same list object, so the
	 * adapter needs only notifyDataSetChanged() and is never rebuilt.
	 */
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	/**
	 * Stays null until the first reply. Null gives an empty list without the no-data view, while
	 * an empty list shows that view.
	 */
	List<Address> addressList = null;
	
	
	/**
	 * Bound from the layout. It opens the map picker with isCreateFirst set to true, so the
	 * picker's confirm button goes on to create a new address instead of returning a result.
	 */
	public void AddOperateClick( View view ) {
		Intent mainIntent = new Intent(activity, AddressMapActivity.class);
		mainIntent.putExtra("isCreateFirst", true);
		activity.startActivity(mainIntent);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		setBackShow(true);
		setTitle("配送地址");
		setRightShow(true, "北京", null);
		initView();
	}
	// 控件赋值
	private void initView() {
		// Must be assigned before getData() is called on the next line, because getData() sets
		// this view's visibility.
		listview = (ListView) findViewById(R.id.listView);
		adapter = new SimpleAdapter(activity, getData(), R.layout.activity_address_row,
				new String[] { "userNamePhone", "addressLib", "icon"}, new int[] {
						R.id.userNamePhone, R.id.addressLib, R.id.icon}) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final User user = AppUtil.CurrentUser(activity);
				View _view = super.getView(position, convertView, parent);
				// The row position indexes addressList directly. This works because getData()
				// built listData from addressList in the same order.
				final Address address = addressList.get(position);
				
				TextView iconTextView = (TextView)_view.findViewById(R.id.iconTextView);
				// The address whose id equals the current user's addressId is marked as default,
				// by the same test getData() uses to pick the checked icon.
				iconTextView.setTextColor(Color.parseColor( address.getId().equals(user.getAddressId()) ? "#21B822":"#666666" ));
				
				// 显示或者隐藏
				View promptLable = _view.findViewById(R.id.promptLable);
				// The prompt is shown for any isEnable value other than 1.
				if (address.getIsEnable() == 1)
					promptLable.setVisibility(View.GONE);
				else promptLable.setVisibility(View.VISIBLE);
				
				//default setting
				_view.findViewById(R.id.iconLayout).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("id", "" + address.getId());
						// The reply content is not read. Any reply triggers a full reload, so the
						// default mark moves to the new address.
						AppUtil.postRequest(AppUtil.cmd.addressDefaultSeting.name(), 
								 param, activity, new Handler() {
							public void handleMessage(android.os.Message msg) {
								try {
									request();
								} catch (Exception e) {e.printStackTrace();}
							}

						});
					
					}
				});
				
				//delete
				_view.findViewById(R.id.deleteLayout).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						final AlertDialog dlg = new AlertDialog.Builder(activity).create();
						// show() comes before setContentView because an AlertDialog installs its
						// own layout when shown, and that would replace content set earlier.
						dlg.show();
						Window window = dlg.getWindow();
						// 设置窗口里的内容
						window.setContentView(R.layout.activity_alter);
						// 设置点击事件
						window.findViewById(R.id.cannel).setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
						TextView title = (TextView) window.findViewById(R.id.title);
						title.setText("您确定要删除吗？");
						window.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dlg.dismiss();
								Map<String, Object> param = new HashMap<String, Object>();
								// Here the id is passed as it is, while the default-setting call
								// sends it as a string.
								param.put("id", address.getId());
								AppUtil.postRequest(AppUtil.cmd.addressDel.name(), param, activity, new Handler() {
									public void handleMessage(android.os.Message msg) {
										request();
									}
								});
							}
						});
						
					}
				});
				
				//edit
				_view.findViewById(R.id.editLayout).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent mainIntent = new Intent(activity, AddressCreateOrEditActivity.class);
						// Rebuilds the building selection from the address's own fields, so the
						// edit screen opens with the current building already chosen.
						AddressLib addressLib = new AddressLib();
						addressLib.setId(address.getAddressLibId());
						addressLib.setAddressLibs(address.getAddressLib());
						addressLib.setName(address.getAddressLibName());
						mainIntent.putExtra("selectAddressLib", addressLib);
						mainIntent.putExtra("address", address);
						activity.startActivity(mainIntent);
					}
				});
				
				return _view;
			}
		};
		listview.setAdapter(adapter);
	}

	
	/**
	 * Fetches the full address list and redraws it. If parsing fails, the rows are still rebuilt
	 * from whatever addressList holds at that point.
	 */
	private void request() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("isEnable", "false");
		AppUtil.postRequest(AppUtil.cmd.addresslist.name(), 
				param, activity, new Handler() {
			public void handleMessage(Message msg) {
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					addressList = null;
					addressList = Address.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
					getData();
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// 列表已清空，行也随之清空
					getData();
					adapter.notifyDataSetChanged();
				}

			}
		});
	}

	
	// 获取显示的数据
	protected List<Map<String, Object>> getData() {
		// Clearing first, not replacing, keeps listData the same object the adapter holds.
		listData.clear();
		final User user = AppUtil.CurrentUser(activity);
		if (addressList != null)
			for (Address address : addressList) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userNamePhone", address.getUserName() + " " + address.getPhone());
				map.put("addressLib", address.getAddressLib() + " " + address.getAddress());
				map.put("icon", address.getId().equals(user.getAddressId()) ? R.drawable.address_check_in : R.drawable.address_check);
				listData.add(map);
			}
		// 显示提示
		if (addressList != null && addressList.isEmpty()) {
			listview.setVisibility(View.GONE);
			activity.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
		} else {
			listview.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.no_data).setVisibility(View.GONE);
		}

		return listData;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after the user returns from the create,
		// edit or map screens.
		request();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("addressList");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("addressList");
	}
}
