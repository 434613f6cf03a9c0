/*
 * Shows one month of past meal reservations as a list, with one row per day and a cell each for
 * breakfast, lunch and dinner. The month is kept in yearMonth as "yyyy-MM" and starts at the
 * current month. The previous and next buttons shift it and call request, and onResume also calls
 * request, so the list reloads whenever the screen comes back. request posts the month, stores the
 * reply's body.list in jsonArray, refills listData through getData and tells the adapter to
 * redraw. Tapping a meal cell shows that meal's change details in a dialog.
 */
package com.evtelin.yotaapp.activity.center.meal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.util.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAppointmentReservationActivity extends BaseActivity
{

	ListView listview;
	String yearMonth;
	SimpleAdapter adapter;

	/**
	 * Backing list of the adapter; getData clears and refills this same object, so the adapter
	 * created in initView always sees the latest rows.
	 */
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	/**
	 * Days from the last reply; element i produces row i of listData, which lets getView look up a
	 * row's day by its position.
	 */
	JSONArray jsonArray;
	// 用于设置日期背景色
	private int[] dateColor =
	{ Color.parseColor("#f2f2f2"), Color.parseColor("#ffffff") };
	// 用于设置预约餐点背景色
	private int[] breakfastColor =
	{ Color.parseColor("#e7f3db"), Color.parseColor("#f3ffe7") };
	private int[] lunchColor =
	{ Color.parseColor("#dbdcf3"), Color.parseColor("#e7e8ff") };
	private int[] dinnerColor =
	{ Color.parseColor("#f3e5db"), Color.parseColor("#fff1e7") };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
		yearMonth = sf.format(new Date());
		setContentView(R.layout.activity_history_appointment_reservation_list);
		setBackShow(true);
		setTitle("历史排餐");

		initView();

		// 上月按钮
		findViewById(R.id.monthLeft).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Parsing "yyyy-MM" gives the first day of that month, so the calendar step
					// handles year ends; for example, January of one year becomes December of the
					// year before.
					Date date = new SimpleDateFormat("yyyy-MM").parse(yearMonth);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					calendar.add(Calendar.MONTH, -1);
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					yearMonth = new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
					request();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		// 下月按钮
		findViewById(R.id.monthRight).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Same step forward; December becomes January of the following year.
					Date date = new SimpleDateFormat("yyyy-MM").parse(yearMonth);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					calendar.add(Calendar.MONTH, 1);
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					yearMonth = new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
					request();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initView() {

		listview = (ListView) findViewById(R.id.listView);
		// The adapter is built before any reply arrives, while jsonArray is still null, so the
		// list starts empty and getView never reads jsonArray before data exists.
		adapter = new SimpleAdapter(activity, getData(), R.layout.activity_appointment_reservation_list_row, new String[] { "shortDate", "weekDay", "breakfast", "lunch", "dinner" }, new int[] { R.id.shortDate, R.id.weekDay, R.id.breakfast, R.id.lunch, R.id.dinner }) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				JSONObject day = jsonArray.optJSONObject(position);

				// (position + 1) % 2 alternates the two shades: position 0 uses index 1, position
				// 1 uses index 0, and position 2 uses index 1 again.
				row.findViewById(R.id.date).setBackgroundColor(dateColor[(position + 1) % 2]);
				row.findViewById(R.id.breakfast).setBackgroundColor(breakfastColor[(position + 1) % 2]);
				row.findViewById(R.id.lunch).setBackgroundColor(lunchColor[(position + 1) % 2]);
				row.findViewById(R.id.dinner).setBackgroundColor(dinnerColor[(position + 1) % 2]);
				((TextView) row.findViewById(R.id.weekDay)).setTextColor(getResources().getColor(R.color.word_default_color));
				// The weekday color is reset just above because convertView may be a reused
				// weekend row; only Saturday and Sunday are then turned red.
				if (day.optString("weekDay").equalsIgnoreCase("周六") || day.optString("weekDay").equalsIgnoreCase("周日")) {
					((TextView) row.findViewById(R.id.weekDay)).setTextColor(getResources().getColor(R.color.word_red));
				}

				// Each meal cell carries its day object, so the one shared clickListener can read
				// the right day's details.
				row.findViewById(R.id.breakfast).setTag(day);
				row.findViewById(R.id.lunch).setTag(day);
				row.findViewById(R.id.dinner).setTag(day);
				row.findViewById(R.id.breakfast).setOnClickListener(clickListener);
				row.findViewById(R.id.lunch).setOnClickListener(clickListener);
				row.findViewById(R.id.dinner).setOnClickListener(clickListener);
				return row;
			}
		};
		listview.setAdapter(adapter);
	}

	/**
	 * The id of the tapped cell chooses the key: breakfastAlter, lunchAlter or dinnerAlter; a
	 * missing key gives an empty string.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			JSONObject day = (JSONObject) v.getTag();
			String detail = "";
			switch (v.getId()) {
				case R.id.breakfast :
					detail = day.optString("breakfastAlter", "");
					break;
				case R.id.lunch :
					detail = day.optString("lunchAlter", "");
					break;
				case R.id.dinner :
					detail = day.optString("dinnerAlter", "");
					break;
			}
			// The dialog opens only when the text contains a CRLF line break; empty or single-line
			// details produce no response to the tap.
			if (detail != null && detail.contains("\r\n")) {
				AlertDialog.Builder normalDialog = new AlertDialog.Builder(activity);
				normalDialog.setTitle("预约详情");
				normalDialog.setMessage(detail);
				normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				normalDialog.show();
			}
		}
	};

	/**
	 * Sets the heading first, turning "yyyy-MM" into "yyyy年MM月", then posts the month to the
	 * server.
	 */
	private void request() {
		((TextView) activity.findViewById(R.id.title_month)).setText(yearMonth.replace("-", "年") + "月");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("yearMonth", yearMonth);

		AppUtil.postRequest(AppUtil.cmd.historyAppointmentReservation.name(), param, activity, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// body.list is optional: without it jsonArray becomes null and getData returns
					// no rows. A reply that is not JSON or has no body throws JSONException, which
					// is only printed, and the previous rows stay.
					jsonArray = new JSONObject((String) msg.obj).getJSONObject("body").optJSONArray("list");
					listData = getData();
					adapter.notifyDataSetChanged();
					// The empty hint is hidden first and shown again only when the reply held no
					// days.
					activity.findViewById(R.id.noContent).setVisibility(View.GONE);
					if (jsonArray == null || jsonArray.length() == 0) {
						activity.findViewById(R.id.noContent).setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Rebuilds the rows in place from jsonArray, copying each day's text fields into a map keyed
	 * for the adapter; a null array leaves the list empty.
	 */
	protected List<Map<String, Object>> getData() {

		listData.clear();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject day = jsonArray.optJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("date", day.optString("date"));
				map.put("shortDate", day.optString("shortDate"));
				map.put("weekDay", day.optString("weekDay"));
				map.put("breakfast", day.optString("breakfast"));
				map.put("lunch", day.optString("lunch"));
				map.put("dinner", day.optString("dinner"));
				listData.add(map);
			}
		}

		return listData;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, including the first display, so the list is filled after
		// onCreate.
		request();
		// 友盟统计
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("historyAppointmentReservation");
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("historyAppointmentReservation");
	}

}
