/*
 * Lets the user choose a delivery time from the strings in the public static timeArray. This class
 * only reads timeArray, so it has to be filled before the screen opens. Rows whose entry equals
 * the static time get the yes icon and all others get the no icon. Tapping a row stores it in
 * time, returns it as the extra "time" with result code 205, and closes the screen.
 */
package com.evtelin.yotaapp.activity.center.meal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class TimeSelectListActivity extends BaseActivity
{

	ListView listview;
	SimpleAdapter adapter;

	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	public static JSONArray timeArray = null;

	public static String time = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		setBackShow(true);
		setTitle("配送时间");
		// A null time becomes empty, so no row is marked as selected.
		if (time == null) {
			time = "";
		}

		initView();

	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listView);
		adapter = new SimpleAdapter(activity, getData(), R.layout.activity_time_select_row, new String[] { "icon", "time" }, new int[] { R.id.icon, R.id.time });
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// pos matches the timeArray index because getData adds one row per element, in
				// order.
				time = timeArray.optString(pos);
				Intent intent = new Intent();
				intent.putExtra("time", time);
				activity.setResult(205, intent);
				activity.finish();
			}
		});
	}

	protected List<Map<String, Object>> getData() {

		listData.clear();
		// A null timeArray gives an empty list.
		if (timeArray != null) {
			for (int i = 0; i < timeArray.length(); i++) {
				String temp = timeArray.optString(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("icon", temp.equals(time) ? R.drawable.yes : R.drawable.no);
				map.put("time", temp);
				listData.add(map);
			}
		}

		return listData;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("timeSelectList");
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("timeSelectList");
	}

}
