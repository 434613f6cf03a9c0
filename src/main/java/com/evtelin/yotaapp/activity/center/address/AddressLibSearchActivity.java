/*
 * Search screen for buildings. Each edit of the search box posts the full text with the
 * addressLibSearch command, and the reply's body.list replaces addressLibList. getData rebuilds
 * listData with each building's name under the "address" key, and the adapter built on that same
 * list is then notified. Tapping a row opens the address form with that building as
 * selectAddressLib.
 */
package com.evtelin.yotaapp.activity.center.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.AddressLib;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 查找楼宇
public class AddressLibSearchActivity extends BaseActivity {

	SimpleAdapter adapter;

	ListView listview;

	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	/**
	 * Null until a search reply arrives, so the first getData call yields an empty list.
	 */
	List<AddressLib> addressLibList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresslib_search);
		setBackShow(true);
		setTitle("添加收货地址");
		setRightShow(true, "北京", null);
		EditText search = (EditText) findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 查询楼宇
				Map<String, Object> param = new HashMap<String, Object>();
				// Every change sends a request, including an empty string after the box is
				// cleared; each reply overwrites the list with its own result.
				param.put("searchText", s.toString());
				AppUtil.postRequest(AppUtil.cmd.addressLibSearch.name(), param,
						activity, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								try {
									JSONObject jsonObject = new JSONObject(
											(String) msg.obj);
									addressLibList = AddressLib.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
									getData();
									// adapter is created in initView at the end of onCreate,
									// before any reply can reach this handler.
									adapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		});
		search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// hasFocus is ignored, so both gaining and losing focus make the list visible.
				listview.setVisibility(View.VISIBLE);
			}
		});

		initView();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listView);
		adapter = new SimpleAdapter(activity, getData(),// 数据源
				R.layout.activity_address_search_row, // xml实现
				new String[] { "address" },
				new int[] { R.id.address });
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EditText search = (EditText) activity.findViewById(R.id.search);
				search.clearFocus();
				// position indexes addressLibList because listData was built from it in the same
				// order.
				AddressLib addressLib = addressLibList.get(position);
				Intent mainIntent = new Intent(activity,
						AddressCreateOrEditActivity.class);
				// Only the building is passed, with no address or isSelectList extra, so the form
				// opens in create mode and later returns to the plain address list.
				mainIntent.putExtra("selectAddressLib", addressLib);
				activity.startActivity(mainIntent);
			}
		});
	}

	protected List<Map<String, Object>> getData() {
		// 清空
		listData.clear();
		// 生成数据
		if (addressLibList != null) {
			for (AddressLib addressLib : addressLibList) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("address", addressLib.getName());
				listData.add(map);
			}
		}
		return listData;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same paired page tracking as the form screen, under this screen's own name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("addressLibSearch"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("addressLibSearch"); // 统计页面
	}
}
