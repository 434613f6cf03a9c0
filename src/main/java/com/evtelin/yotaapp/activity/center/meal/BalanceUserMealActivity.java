/*
 * Lists the user's meal packages with their remaining meal counts and a support text, and links to
 * the reservation screen. onResume calls request(), which stores body.dataMap, has getData()
 * rebuild listData (the list the adapter from initView holds) and then calls notifyDataSetChanged.
 * getData also switches between the list and the no_data view, and enables the submit button only
 * when the map has entries.
 */
package com.evtelin.yotaapp.activity.center.meal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceUserMealActivity extends BaseActivity {

	/**
	 * 列表数据绑定
	 */
	SimpleAdapter adapter;
	/**
	 * 列表
	 */
	ListView listview;
	/**
	 * Shared with the adapter; getData clears and refills this instance.
	 */
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	JSONObject mapJsonObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_usermeal_list);
		setBackShow(true);
		setTitle("未排套餐");

		initView();
	}

	/**
	 * 初始化列表
	 */
	private void initView() {
		// listview is assigned before the adapter is built because getData, run in the adapter
		// constructor, hides or shows it.
		listview = (ListView) findViewById(R.id.listView);
		adapter = new SimpleAdapter(activity, getData(), R.layout.activity_balance_usermeal_list_row,
				new String[] { "productName", "des", "support" }, new int[] { R.id.productName, R.id.des,
						R.id.support });

		listview.setAdapter(adapter);
	}

	private void request() {
		Map<String, Object> param = new HashMap<String, Object>();
		AppUtil.postRequest(AppUtil.cmd.balanceUserMeal.name(), param, activity, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					// getJSONObject throws when body is missing, so the catch leaves the old rows;
					// a missing dataMap gives null, which getData treats as empty.
					mapJsonObject = new JSONObject((String) msg.obj).getJSONObject("body")
							.optJSONObject("dataMap");
					getData();
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	protected List<Map<String, Object>> getData() {
		listData.clear();

		if (mapJsonObject != null) {
			Iterator<String> keys = mapJsonObject.keys();
			while (keys.hasNext()) {
				// Each dataMap entry is one package. Example:
				// {"k":{"products":{"aliasName":"A"},"haveBalance":3}} yields productName "A", des
				// "剩余 3 餐" and support "".
				String key = keys.next();
				JSONObject item = mapJsonObject.optJSONObject(key);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("productName", item.optJSONObject("products").optString("aliasName"));
				map.put("des", String.format("剩余 %d 餐", item.optInt("haveBalance", 0)));
				map.put("support", item.optString("support", ""));
				listData.add(map);
			}
		}
		// Empty means no dataMap or no keys; then the list is hidden, no_data is shown and submit
		// is greyed and disabled; otherwise the reverse.
		if (mapJsonObject == null || (mapJsonObject != null && mapJsonObject.keys() == null)
				|| (mapJsonObject != null && mapJsonObject.keys() != null && !mapJsonObject.keys()
						.hasNext())) {
			listview.setVisibility(View.GONE);
			activity.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.submit).setEnabled(false);
			activity.findViewById(R.id.submit).setBackgroundResource(R.drawable.button_click_grey_bg);
		} else {
			listview.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.no_data).setVisibility(View.GONE);
			activity.findViewById(R.id.submit).setEnabled(true);
			activity.findViewById(R.id.submit).setBackgroundResource(R.drawable.button_click_bg);

		}

		return listData;

	}

	/**
	 * Opens the meal plan screen, whose own clickOperate leads back here.
	 */
	public void clickOperate(View view) {
		Intent mainIntent = new Intent(activity, AppointmentReservationActivity.class);
		activity.startActivity(mainIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		request();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("bannelUserMeal");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("bannelUserMeal");
	}
}
