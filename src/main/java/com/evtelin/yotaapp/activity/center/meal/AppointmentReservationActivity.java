/*
 * Shows a per-day meal plan fetched from the server and lets the user open a web page for one
 * day's breakfast, lunch or dinner, pick a delivery address and time, and submit, change or cancel
 * a reservation. onResume calls request(), which parses the response into the balance text and
 * jsonArray. getData() turns jsonArray into listData, the same list the row adapter from initView
 * holds, so notifyDataSetChanged redraws the rows. The address and time pickers return through
 * onActivityResult, which may relabel the submit button. sumbitOperate picks the server command
 * from that label, and each success handler hides coverLayer and reloads through request().
 */
package com.evtelin.yotaapp.activity.center.meal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.activity.center.address.AddressSelectListActivity;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约排餐
 */
public class AppointmentReservationActivity extends BaseActivity {

	/**
	 * 列表数据绑定
	 */
	SimpleAdapter adapter;
	/**
	 * 列表
	 */
	ListView listview;

	/**
	 * Backing list handed to the row adapter in initView; getData clears and refills this same
	 * instance, so the adapter sees new rows without being rebuilt.
	 */
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	/**
	 * Raw day entries from the last response; getView reads it by row position, so it must stay
	 * aligned with listData, which getData builds from it in the same order.
	 */
	JSONArray jsonArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The right button opens the history list; the rest of the screen is filled only once
		// request() returns in onResume.
		setContentView(R.layout.activity_appointment_reservation_list);
		setBackShow(true);
		setTitle("排餐计划");
		setRightShow(true, "历史排餐", new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, HistoryAppointmentReservationActivity.class);
				activity.startActivity(intent);
			}
		});

		// Closing only hides the overlay; no request is sent.
		activity.findViewById(R.id.close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.findViewById(R.id.coverLayer).setVisibility(View.GONE);
			}
		});
		// 选择地址
		activity.findViewById(R.id.addressLinearLayout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(activity, AddressSelectListActivity.class);
				// Request code 200 is matched in onActivityResult to read the chosen address and
				// its id.
				activity.startActivityForResult(mainIntent, 200);
			}
		});
		activity.findViewById(R.id.timeLinearLayout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(activity, TimeSelectListActivity.class);
				// The picker gets the currently shown time through this static field, so it is set
				// before the activity starts; the result comes back under request code 205.
				TimeSelectListActivity.time = ((TextView) activity.findViewById(R.id.time)).getText()
						.toString();
				activity.startActivityForResult(mainIntent, 205);
			}
		});

		// Shared by the breakfast, lunch and dinner cells of every row; each cell's tag holds its
		// day's JSON entry, set in initView's getView.
		clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int mealStyle = 0;
				JSONObject json = (JSONObject) v.getTag();

				// Maps the tapped cell to the meal code in the URL: breakfast 2, lunch 0, dinner
				// 1, and any other id keeps 0. Example: tapping dinner on a day whose date is D
				// opens .../reservationMultiple/D_1/.
				switch (v.getId()) {
				case R.id.breakfast:
					mealStyle = 2;
					break;
				case R.id.lunch:
					mealStyle = 0;
					break;
				case R.id.dinner:
					mealStyle = 1;
					break;
				}
				String mealTime = json.optString("date");
				Intent mainIntent = new Intent(activity, WebActivity.class);
				mainIntent.putExtra("title", "");
				mainIntent.putExtra("url", "https://weixin.mealplan.example/reservationMultiple/" + mealTime
						+ "_" + mealStyle + "/");
				activity.startActivity(mainIntent);
			}
		};

		// The row adapter reads jsonArray only inside getView, so building it before any data has
		// arrived gives an empty list.
		initView();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200) {
			if (data != null && data.getStringExtra("address") != null) {
				((TextView) activity.findViewById(R.id.address)).setText(data.getStringExtra("address"));
				// -1 is the default when the extra is absent, the same value selectAddressId uses
				// for no address.
				Long addressId = data.getLongExtra("addressId", -1);
				// Only a different id counts as a change; if the button shows "取消预约", it is
				// relabelled so the next submit sends an address-change request instead of a
				// cancel.
				if (!selectAddressId.equals(addressId)) {
					selectAddressId = addressId;
					Button sumbitOperate = (Button) activity.findViewById(R.id.sumbitOperate);
					if (sumbitOperate.getText().equals("取消预约")) {
						sumbitOperate.setText("更改配送地址");
					}
				}
			}
		}
		if (requestCode == 205) {
			if (data != null && data.getStringExtra("time") != null) {
				String time = data.getStringExtra("time");
				String currentTime = ((TextView) activity.findViewById(R.id.time)).getText().toString();
				// Compared before the new time is written into the TextView; a different time also
				// relabels a cancel button to the change request, which sends the shown time.
				if (!time.equalsIgnoreCase(currentTime)) {
					Button sumbitOperate = (Button) activity.findViewById(R.id.sumbitOperate);
					if (sumbitOperate.getText().equals("取消预约")) {
						sumbitOperate.setText("更改配送地址");
					}
				}
				((TextView) activity.findViewById(R.id.time)).setText(time);
			}
		}
	}

	/**
	 * Two-shade pairs for alternating rows; getView indexes them with (position + 1) % 2, so row 0
	 * uses the second shade and row 1 the first.
	 */
	private int[] dateColor = { Color.parseColor("#f2f2f2"), Color.parseColor("#ffffff") };
	private int[] breakfastColor = { Color.parseColor("#e7f3db"), Color.parseColor("#f3ffe7") };
	private int[] lunchColor = { Color.parseColor("#dbdcf3"), Color.parseColor("#e7e8ff") };
	private int[] dinnerColor = { Color.parseColor("#f3e5db"), Color.parseColor("#fff1e7") };

	/**
	 * -1 means nothing chosen; sumbitOperate refuses to book while selectProductId or
	 * selectAddressId is -1.
	 */
	Long selectAddressId = -1l;
	Long selectProductId = -1l;
	Long userMealId = -1l;
	/**
	 * Sent as mealTime and style in a booking request.
	 */
	String mealTime = null;
	int mealTimeStyle = -1;

	/**
	 * 预约提交，修改配送地址,取消预约
	 */
	public void sumbitOperate(View view) {
		// The button label decides the action: "更改配送地址" posts usermealAddressChange with address
		// id, reservation id and shown time; "取消预约" posts usermealCannel with the reservation id;
		// "预约" validates and posts mealplansubmit. The three labels differ, so a tap sends at most
		// one request.
		Button sumbitOperate = (Button) activity.findViewById(R.id.sumbitOperate);
		if (sumbitOperate.getText().equals("更改配送地址")) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("addressId", selectAddressId + "");
			param.put("id", userMealId + "");
			param.put("time", ((TextView) activity.findViewById(R.id.time)).getText().toString());
			AppUtil.postRequest(AppUtil.cmd.usermealAddressChange.name(), param, activity, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					try {
						// Every success path reloads the list through request().
						Toast.makeText(activity, "更改配送地址成功", Toast.LENGTH_LONG).show();
						activity.findViewById(R.id.coverLayer).setVisibility(View.GONE);
						request();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		if (sumbitOperate.getText().equals("取消预约")) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("id", userMealId + "");
			AppUtil.postRequest(AppUtil.cmd.usermealCannel.name(), param, activity, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					try {
						Toast.makeText(activity, "取消预约成功", Toast.LENGTH_LONG).show();

						activity.findViewById(R.id.coverLayer).setVisibility(View.GONE);
						request();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		if (sumbitOperate.getText().equals("预约")) {

			// Product is checked before address, so with neither chosen only the package prompt
			// appears.
			if (selectProductId == -1) {
				Toast.makeText(activity, "请选择套餐", Toast.LENGTH_LONG).show();
			} else {
				if (selectAddressId == -1) {
					Toast.makeText(activity, "请选择配送地址", Toast.LENGTH_LONG).show();
				} else {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("mealTime", mealTime + "");
					param.put("productId", selectProductId + "");
					param.put("addressId", selectAddressId + "");
					param.put("style", mealTimeStyle + "");
					param.put("time", ((TextView) activity.findViewById(R.id.time)).getText().toString());
					// The free-text special request goes with the booking; the grid's getView
					// disables this field when a meal is already booked.
					param.put("special", ((EditText) activity.findViewById(R.id.special)).getText().toString());

					AppUtil.postRequest(AppUtil.cmd.mealplansubmit.name(), param, activity, new Handler() {

						@Override
						public void handleMessage(Message msg) {
							try {
								Toast.makeText(activity, "预约成功", Toast.LENGTH_LONG).show();
								activity.findViewById(R.id.coverLayer).setVisibility(View.GONE);
								request();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}
	}

	private OnClickListener clickListener;

	/**
	 * Fills the package grid. With isHaveUserMeal 1 it shows the single booked productName in blue
	 * and locks the special-request field. With 0 it lists the packages in array, highlighting the
	 * one whose id equals selectProductId, or shows a red placeholder cell when array is null or
	 * empty.
	 */
	private void GridViewInit(final int isHaveUserMeal, String productName, final JSONArray array) {
		GridView gridView = (GridView) findViewById(R.id.gridView);
		final SimpleAdapter simpleAdapter = new SimpleAdapter(activity, getPlanQueryData(isHaveUserMeal,
				productName, array), R.layout.activity_appointment_reservation_list_gridview_product_row,
				new String[] { "productName" }, new int[] { R.id.productName }) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView productName = ((TextView) view.findViewById(R.id.productName));
				productName.setTextColor(getResources().getColor(R.color.white));
				((EditText) activity.findViewById(R.id.special)).setEnabled(true);
				if (isHaveUserMeal == 1) {
					productName.setBackgroundResource(R.drawable.button_click_blue_bg);
					((EditText) activity.findViewById(R.id.special)).setEnabled(false);
				}
				if (isHaveUserMeal == 0) {
					if (array != null && array.length() != 0) {
						// Grid positions match array indexes because getPlanQueryData builds one
						// row per array entry, in order.
						final JSONObject item = array.optJSONObject(position);
						productName.setBackgroundResource(R.drawable.button_click_grey_bg);
						if (selectProductId == item.optLong("id")) {
							productName.setBackgroundResource(R.drawable.button_click_blue_bg);
						}
						final SimpleAdapter adapterRef = this;
						productName.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Storing the id and calling notifyDataSetChanged redraws all
								// cells, moving the blue highlight to the tapped package; this id
								// is what a later "预约" submit sends.
								selectProductId = item.optLong("id");
								adapterRef.notifyDataSetChanged();
							}
						});
					} else {
						productName.setBackgroundResource(0);
						productName.setTextColor(getResources().getColor(R.color.word_red));
					}
				}
				return view;
			}
		};
		gridView.setAdapter(simpleAdapter);
	}

	/**
	 * Builds the grid rows: one row with productName when isHaveUserMeal is 1, otherwise one row
	 * per package's aliasName, or a single placeholder row when the array is null or empty.
	 * Example: two packages give two rows; none gives one.
	 */
	protected List<Map<String, Object>> getPlanQueryData(int isHaveUserMeal, String productName,
			JSONArray productArray) {
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		if (isHaveUserMeal == 1) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("productName", productName);
			listData.add(map);
		} else {
			if (productArray != null && productArray.length() != 0) {
				for (int i = 0; i < productArray.length(); i++) {
					JSONObject item = productArray.optJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("productName", item.optString("aliasName"));
					listData.add(map);
				}
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("productName", "没有可用的套餐");
				listData.add(map);
			}
		}
		return listData;
	}

	/**
	 * Opens the list of packages not yet scheduled.
	 */
	public void clickOperate(View view) {
		Intent mainIntent = new Intent(activity, BalanceUserMealActivity.class);
		activity.startActivity(mainIntent);
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listView);
		adapter = new SimpleAdapter(activity, getData(), R.layout.activity_appointment_reservation_list_row,
				new String[] { "shortDate", "weekDay", "breakfast", "lunch", "dinner" }, new int[] {
						R.id.shortDate, R.id.weekDay, R.id.breakfast, R.id.lunch, R.id.dinner }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				JSONObject item = jsonArray.optJSONObject(position);

				// Example: row 0 gets (0+1)%2 = 1 and row 1 gets 0, so the shades alternate down
				// the list.
				view.findViewById(R.id.date).setBackgroundColor(dateColor[(position + 1) % 2]);

				view.findViewById(R.id.breakfast).setBackgroundColor(breakfastColor[(position + 1) % 2]);
				view.findViewById(R.id.lunch).setBackgroundColor(lunchColor[(position + 1) % 2]);
				view.findViewById(R.id.dinner).setBackgroundColor(dinnerColor[(position + 1) % 2]);
				((TextView) view.findViewById(R.id.weekDay)).setTextColor(getResources().getColor(
						R.color.word_default_color));
				// Saturday and Sunday labels turn red; the colour is first reset to the default
				// because a recycled row view may still be red.
				if (item.optString("weekDay").equalsIgnoreCase("周六") || item.optString("weekDay")
						.equalsIgnoreCase("周日")) {
					((TextView) view.findViewById(R.id.weekDay)).setTextColor(getResources().getColor(
							R.color.word_red));
				}
				// The tags tell the shared clickListener which day a tapped cell belongs to.
				view.findViewById(R.id.breakfast).setTag(item);
				view.findViewById(R.id.lunch).setTag(item);
				view.findViewById(R.id.dinner).setTag(item);

				view.findViewById(R.id.breakfast).setOnClickListener(clickListener);
				view.findViewById(R.id.lunch).setOnClickListener(clickListener);
				view.findViewById(R.id.dinner).setOnClickListener(clickListener);
				return view;
			}
		};
		listview.setAdapter(adapter);
	}

	/**
	 * Sends the plan query with no parameters. The handler sets the balance text from
	 * body.balanceNew, replaces jsonArray with body.list, rebuilds listData and refreshes the
	 * list. A response that is not valid JSON throws JSONException, which is caught, and the
	 * previous rows stay shown.
	 */
	private void request() {
		Map<String, Object> param = new HashMap<String, Object>();
		AppUtil.postRequest(AppUtil.cmd.appointmentReservation.name(), param, activity, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					((TextView) activity.findViewById(R.id.balanceTextView)).setText(new JSONObject(
							(String) msg.obj).optJSONObject("body").optString("balanceNew"));
					jsonArray = new JSONObject((String) msg.obj).optJSONObject("body").optJSONArray("list");
					getData();
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Clears first so each response replaces the rows rather than appending; a null jsonArray
	 * leaves the list empty. The breakfast, lunch and dinner text of each row comes from the
	 * *Alter fields.
	 */
	protected List<Map<String, Object>> getData() {
		listData.clear();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.optJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("date", item.optString("date"));
				map.put("shortDate", item.optString("shortDate"));
				map.put("weekDay", item.optString("weekDay"));
				map.put("breakfast", item.optString("breakfastAlter"));
				map.put("lunch", item.optString("lunchAlter"));
				map.put("dinner", item.optString("dinnerAlter"));
				listData.add(map);
			}
		}
		return listData;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the plan each time this screen returns to
		// the front, for example after the web page or a picker closes.
		request();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("reservationOperate");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("reservationOperate");
	}
}
