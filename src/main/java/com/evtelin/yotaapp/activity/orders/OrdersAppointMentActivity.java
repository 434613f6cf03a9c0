/*
 * Shows a day-by-day meal plan fetched from the server and lets the user fill or clear days for
 * the plan's single meal type, then passes the chosen dates on to order submission. onResume calls
 * request while jsonArray is null. The response handler fills the product fields, style and
 * jsonArray, then builds the list adapter and the title totals. jsonArray is the shared state: the
 * adapter reads rows from it by position, the click listener edits its objects in place through
 * view tags, getData copies it into listData for display, and sumbmitClick reads it to collect
 * dates.
 */
package com.evtelin.yotaapp.activity.orders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersAppointMentActivity extends BaseActivity {

	/**
	 * Backing list handed to the SimpleAdapter; getData clears and refills this same instance, so
	 * the adapter keeps seeing it.
	 */
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	ListView listview;

	/**
	 * Day rows from the server response; null until a response is parsed, which onResume also uses
	 * to decide whether to request.
	 */
	JSONArray jsonArray;

	private int isHaveMeal;
	private String productsName;
	private String productsPic;
	private String productPlanName;
	/**
	 * Total meals the plan allows, read from "days"; the title shows daysCount - useDays as the
	 * open count, and clicks may fill a cell only while useDays < daysCount.
	 */
	private int daysCount;
	/**
	 * Picks which meal label the title shows and which column a click edits; values other than 0,
	 * 1 and 2 leave the title text empty.
	 */
	private int style;

	private String productsId;
	private String productPlanId;
	private String isSupportWeek;
	private String startTime;

	SimpleAdapter adapter;

	/**
	 * Each pair is indexed by (position + 1) % 2, so row 0 takes the second color and row 1 the
	 * first, giving alternating stripes per column.
	 */
	private int[] dateColor = { Color.parseColor("#f2f2f2"),
			Color.parseColor("#ffffff") };

	private int[] breakfastColor = { Color.parseColor("#e7f3db"),
			Color.parseColor("#f3ffe7") };

	private int[] lunchColor = { Color.parseColor("#dbdcf3"),
			Color.parseColor("#e7e8ff") };

	private int[] dinnerColor = { Color.parseColor("#f3e5db"),
			Color.parseColor("#fff1e7") };

	/**
	 * Filled, available cells counted across all three meal columns, whatever the style;
	 * recalculated by calculationDaysMethod.
	 */
	private int useDays;

	// Counts the scheduled meals and shows the open/scheduled totals in the title
	private void calculationDaysMethod() {
		// A cell counts only when its Can flag is "1" and its text is longer than one character;
		// optString returns "" for a missing key, so missing meals never count.
		int count = 0;
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject optJSONObject = jsonArray.optJSONObject(i);

				String breakfastCan = optJSONObject.optString("breakfastCan");
				String lunchCan = optJSONObject.optString("lunchCan");
				String dinnerCan = optJSONObject.optString("dinnerCan");

				String breakfast = optJSONObject.optString("breakfast");
				String lunch = optJSONObject.optString("lunch");
				String dinner = optJSONObject.optString("dinner");

				if ("1".equalsIgnoreCase(breakfastCan)
						&& breakfast != null 
						&& breakfast.length() > 1) {
					count++;
				}

				if ("1".equalsIgnoreCase(lunchCan)
						&& lunch != null 
						&& lunch.length() > 1) {
					count++;
				}

				if ("1".equalsIgnoreCase(dinnerCan)
						&& dinner != null 
						&& dinner.length() > 1) {
					count++;
				}

			}
		}

		// Example: daysCount 10 with three counted cells gives 7 open and 3 scheduled in the
		// title.
		useDays = count;
		StringBuffer sb = new StringBuffer();
		switch (style) {
		case 0:
			sb.append("未排餐：午餐 ").append(daysCount - useDays).append("餐\n");
			sb.append(" 已排餐：午餐 ").append(useDays).append("餐");
			break;
		case 1:
			sb.append("未排餐：晚餐 ").append(daysCount - useDays).append("餐\n");
			sb.append(" 已排餐：晚餐 ").append(useDays).append("餐");
			break;
		case 2:
			sb.append("未排餐：早餐 ").append(daysCount - useDays).append("餐\n");
			sb.append(" 已排餐：早餐 ").append(useDays).append("餐");
			break;
		default:
			break;
		}
		((TextView) activity.findViewById(R.id.titleTextView)).setText(sb
				.toString());
	}
	
	
	/**
	 * One listener shared by the meal cells of every row; it is created in onCreate and attached
	 * in getView, so it exists before any row is drawn.
	 */
	private View.OnClickListener clickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_appointment);
		this.setBackShow(true);
		this.setTitle("排餐计划");

		this.productsId = this.getIntent().getStringExtra("productsId");
		this.productPlanId = this.getIntent().getStringExtra("productPlanId");
		this.isSupportWeek = this.getIntent().getStringExtra("isSupportWeek");
		this.startTime = this.getIntent().getStringExtra("startTime");
		
		
		// Toggles the meal cell for the plan's meal type; unavailable cells show their notice
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					
					// The cast relies on the clicked view being one of the TextView meal cells
					// wired in getView.
					TextView tv = (TextView) v;
					// 只有方案餐次的那一列可点：午餐 0、晚餐 1、早餐 2
					if (v.getId() != (style == 0 ? R.id.lunch : style == 1 ? R.id.dinner : R.id.breakfast)) return;

					// The tag is the row's JSONObject from jsonArray itself, so the puts below
					// change the data that getData and sumbmitClick later read.
					JSONObject obj = (JSONObject) v.getTag();

					String breakfastCan = obj.optString("breakfastCan");
					String lunchCan = obj.optString("lunchCan");
					String dinnerCan = obj.optString("dinnerCan");
					// alter stays null when the cell is available, so the dialog can only appear
					// for unavailable cells.
					String alter = null;
					switch (style) {
					case 0:
						if ("0".equalsIgnoreCase(lunchCan)) {
							alter = obj.optString("lunchAlter", "");
						}
						break;
					case 1:
						if ("0".equalsIgnoreCase(dinnerCan)) {
							alter = obj.optString("dinnerAlter", "");
						}
						break;
					case 2:
						if ("0".equalsIgnoreCase(breakfastCan)) {
							alter = obj.optString("breakfastAlter", "");
						}
						break;
					default:
						break;
					}

					// The notice is shown only when it contains a CRLF; an empty or single-line
					// notice shows no dialog.
					if (alter != null && alter.contains("\r\n")) {

						AlertDialog.Builder normalDialog = new AlertDialog.Builder(
								activity);
						normalDialog.setTitle("预约详情");
						normalDialog.setMessage(alter);
						normalDialog.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										
									}
								});
						normalDialog.show();
					}
					
					
					// Recounts first so useDays matches the array; a cell holding text (length 2
					// or more) can always be cleared, while an empty cell is filled only below the
					// limit. Example: daysCount 5 with 5 counted cells lets a click clear but
					// ignores a click that would fill.
					calculationDaysMethod();
					if (tv.getText().length() >= 2
							|| useDays < daysCount) {
						switch (style) {
						case 0:
							if ("0".equalsIgnoreCase(lunchCan)) {
								return;
							}
							// Toggle: text longer than one character is cleared to "", otherwise
							// the cell is set to productsName.
							if (tv.getText().length() > 1) {
								obj.put("lunch", "");
							} else {
								obj.put("lunch", productsName);
							}
							break;
						case 1:
							if ("0".equalsIgnoreCase(dinnerCan)) {
								return;
							}
							if (tv.getText().length() > 1) {
								obj.put("dinner", "");
							} else {
								obj.put("dinner", productsName);
							}
							break;
						case 2:
							if ("0".equalsIgnoreCase(breakfastCan)) {
								return;
							}
							if (tv.getText().length() > 1) {
								obj.put("breakfast", "");
							} else {
								obj.put("breakfast", productsName);
							}
							break;
						default:
							break;
						}
						
						// Recount after the edit so the title matches; getData then rebuilds
						// listData from the edited array and notifyDataSetChanged redraws the
						// rows.
						calculationDaysMethod();
						
						getData();
						adapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
					// Any exception, including a JSONException from put, is printed and the click
					// goes no further.
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * Collects one date per counted cell with the same test as calculationDaysMethod, so a day
	 * with two filled meals adds its date twice; the list goes to OrderSubmitActivity with the
	 * product and plan ids.
	 */
	public void sumbmitClick(View view) {

		ArrayList<String> mealTimeArray = new ArrayList<String>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject optJSONObject = jsonArray.optJSONObject(i);

				String breakfastCan = optJSONObject.optString("breakfastCan");
				String lunchCan = optJSONObject.optString("lunchCan");
				String dinnerCan = optJSONObject.optString("dinnerCan");

				String breakfast = optJSONObject.optString("breakfast");
				String lunch = optJSONObject.optString("lunch");
				String dinner = optJSONObject.optString("dinner");

				if ("1".equalsIgnoreCase(breakfastCan)
						&& breakfast != null 
						&& breakfast.length() > 1) {
					mealTimeArray.add(optJSONObject.optString("date"));
				}

				if ("1".equalsIgnoreCase(lunchCan)
						&& lunch != null 
						&& lunch.length() > 1) {
					mealTimeArray.add(optJSONObject.optString("date"));
				}

				if ("1".equalsIgnoreCase(dinnerCan)
						&& dinner != null 
						&& dinner.length() > 1) {
					mealTimeArray.add(optJSONObject.optString("date"));
				}

			}
		}
		
		

		Intent it = new Intent(activity, OrderSubmitActivity.class);
		it.putExtra("productsId", productsId);
		it.putExtra("productPlanId", productPlanId);
		it.putStringArrayListExtra("mealTimeArray", mealTimeArray);
		activity.startActivity(it);
	}

	/**
	 * Called from the request handler after jsonArray is set; getView reads jsonArray by position,
	 * so listData rows must keep the array's order.
	 */
	private void initView() {
		listview = (ListView) this.findViewById(R.id.listView);

		adapter = new SimpleAdapter(this.activity,
				getData(),
				R.layout.activity_appointment_reservation_list_row, new String[] {
						"shortDate", "weekDay", "breakfast", "lunch", "dinner" },
				new int[] { R.id.shortDate, R.id.weekDay, R.id.breakfast,
						R.id.lunch, R.id.dinner }) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The superclass binds the five text fields from listData; the rest restyles the
				// possibly reused row view, resetting each color on every call.
				View view = super.getView(position, convertView, parent);

				JSONObject obj = jsonArray.optJSONObject(position);

				view.findViewById(R.id.date).setBackgroundColor(
						dateColor[(position + 1) % 2]);
				view.findViewById(R.id.breakfast).setBackgroundColor(
						breakfastColor[(position + 1) % 2]);
				view.findViewById(R.id.lunch).setBackgroundColor(
						lunchColor[(position + 1) % 2]);
				view.findViewById(R.id.dinner).setBackgroundColor(
						dinnerColor[(position + 1) % 2]);

				((TextView) view.findViewById(R.id.weekDay))
						.setTextColor(getResources().getColor(
								R.color.word_default_color));
				// Weekend labels turn red; the default color set just above clears red carried
				// over by a reused view.
				if (obj.optString("weekDay").equalsIgnoreCase("周六")||obj.optString("weekDay").equalsIgnoreCase("周日")) {
					((TextView) view.findViewById(R.id.weekDay))
							.setTextColor(getResources().getColor(
									R.color.word_red));
				}

				// tag
				view.findViewById(R.id.breakfast).setTag(obj);
				view.findViewById(R.id.lunch).setTag(obj);
				view.findViewById(R.id.dinner).setTag(obj);

				((TextView) view.findViewById(R.id.breakfast))
						.setTextColor(getResources().getColor(R.color.word_red));
				((TextView) view.findViewById(R.id.lunch))
						.setTextColor(getResources().getColor(R.color.word_red));
				((TextView) view.findViewById(R.id.dinner))
						.setTextColor(getResources().getColor(R.color.word_red));

				// Unavailable cells turn grey, overriding the red set just above.
				if ("0".equalsIgnoreCase(obj.optString("breakfastCan"))) {
					((TextView) view.findViewById(R.id.breakfast))
							.setTextColor(getResources().getColor(R.color.word_grey));
				}
				if ("0".equalsIgnoreCase(obj.optString("lunchCan"))) {
					((TextView) view.findViewById(R.id.lunch)).setTextColor(getResources()
							.getColor(R.color.word_grey));
				}
				if ("0".equalsIgnoreCase(obj.optString("dinnerCan"))) {
					((TextView) view.findViewById(R.id.dinner)).setTextColor(getResources()
							.getColor(R.color.word_grey));
				}

				// A holiday flag of "1" replaces the striped background set earlier with drawable
				// x.
				if ("1".equalsIgnoreCase(obj.optString("breakfastHoliday"))) {
					((TextView) view.findViewById(R.id.breakfast)).setBackgroundResource(R.drawable.x);
				}
				if ("1".equalsIgnoreCase(obj.optString("lunchHoliday"))) {
					((TextView) view.findViewById(R.id.lunch)).setBackgroundResource(R.drawable.x);
				}
				if ("1".equalsIgnoreCase(obj.optString("dinnerHoliday"))) {
					((TextView) view.findViewById(R.id.dinner)).setBackgroundResource(R.drawable.x);
				}

				// Listeners go on every column; the listener itself ignores columns other than the
				// plan's.
				view.findViewById(R.id.breakfast).setOnClickListener(clickListener);
				view.findViewById(R.id.lunch).setOnClickListener(clickListener);
				view.findViewById(R.id.dinner).setOnClickListener(clickListener);
				return view;
			}
		};

		listview.setAdapter(adapter);
	}

	private void request() {

		Map<String, Object> params = new HashMap<String, Object>();

		// Each value is concatenated with "", so a missing intent extra is sent as the text
		// "null".
		params.put("productsId", "" + productsId);
		params.put("productPlanId", "" + productPlanId);
		params.put("isSupportWeek", "" + isSupportWeek);
		params.put("startTime", "" + startTime);
		// The response arrives through this Handler, with msg.obj read as the JSON text.
		AppUtil.postRequest(AppUtil.cmd.appointMentNew.name(), params, activity,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						JSONObject obj;
						try {
							obj = new JSONObject((String) msg.obj);

							JSONObject body = obj.optJSONObject("body");

							isHaveMeal = body.optInt("isHaveMeal", 0);
							productsName = body.optString("productsName");
							productsPic = body.optString("productsPic");
							productPlanName = body.optString("productPlanName");
							daysCount = body.optInt("days");
							// optInt returns 0 for absent keys, so a response without "style" or
							// "days" gives style 0 and a zero total.
							style = body.optInt("style");
							jsonArray = body.optJSONArray("list");

							ImageView imageView = (ImageView) activity
									.findViewById(R.id.isHaveMealImageView);
							// isHaveMeal 1 shows drawable pppp; any other value shows ppp.
							if (isHaveMeal == 1) {
								imageView.setImageResource(R.drawable.pppp);
							} else {
								imageView.setImageResource(R.drawable.ppp);
							}
							
							// initView creates the adapter over getData; the second getData and
							// notify refresh it, and the main layout is made visible only after
							// rows are in place.
							initView();
							
							getData();
							adapter.notifyDataSetChanged();
							
							activity.findViewById(R.id.mainLayout).setVisibility(
									View.VISIBLE);

							// Title totals come last, once style and daysCount hold the response
							// values.
							calculationDaysMethod();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	protected List<Map<String, Object>> getData() {

		if (listData == null) {
			listData = new ArrayList<Map<String, Object>>();
		} else {
			listData.clear();
		}

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject optJSONObject = jsonArray.optJSONObject(i);

				Map<String, Object> map = new HashMap<String, Object>();
				// "date" is copied into the map but not bound to any view; only the five keys
				// given to the adapter are displayed.
				map.put("date", optJSONObject.optString("date"));
				map.put("shortDate", optJSONObject.optString("shortDate"));
				map.put("weekDay", optJSONObject.optString("weekDay"));
				
				map.put("breakfast", optJSONObject.optString("breakfast"));
				map.put("lunch", optJSONObject.optString("lunch"));
				map.put("dinner", optJSONObject.optString("dinner"));
				
				
				listData.add(map);
			}

		}

		return listData;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests only while jsonArray is null, so returning to this screen keeps the user's
		// edits instead of reloading.
		if (jsonArray == null)
			this.request();

		// Umeng page tracking, paired with the calls in onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("ordersAppointMent");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("ordersAppointMent");
	}

}
