/*
 * Shows a month calendar of meal-plan records and, for the selected day, the user's weight and
 * planned meals. onResume calls request for the current month; its reply is kept in jSONArray and
 * drawn by PlanMonthProcess, which wires each day cell through dateClick to dateClickEvent.
 * dateClickEvent highlights the chosen cell and fetches that day's weight and meal list.
 * currentDate is the shared selection: the month arrows move it to the first of the adjacent
 * month, each redraw reselects the cell matching it, and day replies that no longer match it are
 * ignored.
 */
package com.evtelin.yotaapp.activity.center.meal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.weight.UserWeightActivity;
import com.evtelin.yotaapp.bean.HealthyData;
import com.evtelin.yotaapp.util.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends BaseActivity {

	/**
	 * Selected day as yyyy-MM-dd; it anchors month navigation, picks which cell is highlighted
	 * after a redraw, and is compared against each day reply to drop stale ones.
	 */
	private String currentDate;
	/**
	 * Last day reply's health data; public static, so it outlives this instance and is read by the
	 * weight row click and by onResume.
	 */
	public static HealthyData healthyData;
	/**
	 * Per-day records of the displayed month from the reservationList reply; stays null until a
	 * reply containing a list arrives, which onResume uses to decide whether to fetch.
	 */
	JSONArray jSONArray;

	/**
	 * Container, day label and marker of the highlighted cell, kept so the next selection can
	 * restore their normal styles.
	 */
	View idView;
	TextView dateView;
	View numberView;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_calendar);
		setBackShow(true);
		setTitle("数据管理");		

		// Starting on today means the first grid draw highlights today's cell and loads its meals.
		currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Cleared because the static value may still hold a previous instance's data, which
		// onResume would otherwise show.
		healthyData = null;

		findViewById(R.id.weightLinearLayout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent loginActivity = new Intent(activity,UserWeightActivity.class);
				loginActivity.putExtra("date",currentDate);
				// Sends "0" when no weight is known, the same value the weight label treats as not
				// yet recorded.
				loginActivity.putExtra("weight", healthyData != null && healthyData.getWeight() != null ? healthyData.getWeight() : "0");
				activity.startActivity(loginActivity);
			}
		});
	}

	/**
	 * Expects yealMonth as yyyy-MM: the reply handler reads the year from characters 0 to 3 and
	 * the month from characters 5 to 6.
	 */
	private void request(final String yealMonth){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("yealMonth", yealMonth);
		AppUtil.postRequest(AppUtil.cmd.reservationList.name(), param, activity, new Handler(){
			public void handleMessage(Message msg) {						
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);					
					// optJSONArray leaves jSONArray null when the reply has no list, so the next
					// onResume requests the current month again.
					jSONArray = jsonObject.getJSONObject("body").optJSONArray("list");
					LinearLayout main = (LinearLayout) activity.findViewById(R.id.main);
					// PlanMonthProcess appends a new month view, so the old one must be removed
					// first or months would stack.
					main.removeAllViews();
					PlanMonthProcess(Integer.parseInt(yealMonth.substring(0, 4)),
							Integer.parseInt(yealMonth.substring(5, 7)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});
	};

	/**
	 * Builds the month grid: one seven-cell row per week, filling only days of the given month,
	 * selecting the cell equal to currentDate and marking days that have a record in jSONArray.
	 */
	public void PlanMonthProcess(int yeal,int month){

		// The previous grid's views were removed, so the old selection must not be restyled by the
		// next dateClickEvent.
		idView = null;
		dateView = null;
		numberView = null;

		int dayOfMonth;
		int dayNumber;
		int daysNumberWeek;

		// Locale.US makes weeks start on Sunday, matching columns 0 to 6 computed from DAY_OF_WEEK
		// minus one.
		Calendar calendar = Calendar.getInstance(Locale.US);
		calendar.set(yeal,month-1,1);	

		// 初始化月
		LinearLayout monthLinearLayout = (LinearLayout) LinearLayout.inflate(activity, R.layout.activity_plan_calendar_month,null);
		LinearLayout main = (LinearLayout) activity.findViewById(R.id.main);
		main.addView(monthLinearLayout);

		// Moves currentDate to the first of the previous month; the redraw then finds day 1 equal
		// to currentDate and selects it, loading that day's meals.
		monthLinearLayout.findViewById(R.id.monthLeft).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					Date date = new SimpleDateFormat("yyyy-MM-dd").parse(currentDate);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					calendar.add(Calendar.MONTH, -1);
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					currentDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
					request(currentDate.substring(0,7));					
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

		});

		// Same as the left arrow, but one month forward.
		monthLinearLayout.findViewById(R.id.monthRight).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Date date = new SimpleDateFormat("yyyy-MM-dd").parse(currentDate);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					calendar.add(Calendar.MONTH, 1);
					calendar.set(Calendar.DAY_OF_MONTH, 1);  
					currentDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());	
					request(currentDate.substring(0,7));				
				} catch (ParseException e) {					
					e.printStackTrace();
				}			

			}
		});

		((TextView)monthLinearLayout.findViewById(R.id.month)).setText(new SimpleDateFormat("yyyy年MM月").format(calendar.getTime()));

		// 当前月的周数
		int weekNumber = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);		

		// weekNumber counts Sunday-start weeks, e.g. a 31-day month beginning on a Wednesday spans
		// 5 rows.
		for (int i = 1; i <= weekNumber; i++) {

			LinearLayout monthLinearLayout7 = (LinearLayout) LinearLayout.inflate(activity,
					R.layout.activity_plan_calendar_month_7, null);

			LinearLayout main_monthLinearLayout = (LinearLayout) monthLinearLayout.findViewById(R.id.main_month);

			main_monthLinearLayout.addView(monthLinearLayout7);


			// Cells left in this week from the current weekday: a month starting Wednesday
			// (DAY_OF_WEEK 4) gives 7 - 3 = 4 cells in row one, and every later row starts on
			// Sunday with 7.
			daysNumberWeek = 7 - (calendar.get(Calendar.DAY_OF_WEEK) - 1); // 初始化当周

			for (int h = 1; h <= daysNumberWeek; h++) {

				dayNumber = calendar.get(Calendar.DAY_OF_WEEK) - 1;

				if (dayNumber < 0)
					dayNumber = 0;

				// Day number shown in the cell.
				dayOfMonth = calendar.get(Calendar.DATE);

				// The calendar only advances inside this branch, so once it reaches the next month
				// the remaining iterations of the last row draw nothing; in the Wednesday example,
				// day 31 is a Friday and the Saturday slot stays hidden.
				if ((calendar.get(Calendar.MONTH) + 1) == month) {

					String yealmonthdata = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
					// Null when the month list has no record for this day; otherwise the record's
					// count.
					String number = UserMealNnumber(yealmonthdata);

					// Each case runs the same steps on the ids of its own column, 0 for Sunday
					// through 6 for Saturday.
					switch (dayNumber) {
					case 0:

						monthLinearLayout7.findViewById(R.id.id_0).setVisibility(View.VISIBLE);
						((TextView)monthLinearLayout7.findViewById(R.id.date_0)).setText(dayOfMonth + "");

						// 给具体的某天控件，添加Date内容
						dateClick(monthLinearLayout7.findViewById(R.id.id_0),
								monthLinearLayout7.findViewById(R.id.date_0),
								monthLinearLayout7.findViewById(R.id.number_0),yealmonthdata);
						// Reselects the cell matching currentDate, which also requests that day's
						// data.
						if (yealmonthdata.equalsIgnoreCase(currentDate)) {
							dateClickEvent(
									(View) monthLinearLayout7.findViewById(R.id.id_0),
									monthLinearLayout7.findViewById(R.id.date_0),
									monthLinearLayout7.findViewById(R.id.number_0),
									currentDate);
						}					 
						// Only whether a record exists matters here; the count text is not written
						// into the marker.
						if(number != null){
							((TextView)monthLinearLayout7.findViewById(R.id.number_0)).setVisibility(View.VISIBLE);
						}
						break;
					case 1:
						monthLinearLayout7.findViewById(R.id.id_1).setVisibility(View.VISIBLE);
						((TextView)monthLinearLayout7.findViewById(R.id.date_1)).setText(dayOfMonth + "");
						dateClick(monthLinearLayout7.findViewById(R.id.id_1),
								monthLinearLayout7.findViewById(R.id.date_1),
								monthLinearLayout7.findViewById(R.id.number_1),yealmonthdata);
						if (yealmonthdata.equalsIgnoreCase(currentDate)) {
							dateClickEvent(
									monthLinearLayout7.findViewById(R.id.id_1),
									monthLinearLayout7.findViewById(R.id.date_1),
									monthLinearLayout7.findViewById(R.id.number_1),
									currentDate);
						}
						if(number != null){
							((TextView)monthLinearLayout7.findViewById(R.id.number_1)).setVisibility(View.VISIBLE);
						}
						break;
					case 2:
						monthLinearLayout7.findViewById(R.id.id_2).setVisibility(View.VISIBLE);
						((TextView)monthLinearLayout7.findViewById(R.id.date_2)).setText(dayOfMonth + "");
						dateClick(monthLinearLayout7.findViewById(R.id.id_2),
								monthLinearLayout7.findViewById(R.id.date_2),
								monthLinearLayout7.findViewById(R.id.number_2),yealmonthdata);
						if (yealmonthdata.equalsIgnoreCase(currentDate)) {
							dateClickEvent(
									monthLinearLayout7.findViewById(R.id.id_2),
									monthLinearLayout7.findViewById(R.id.date_2),
									monthLinearLayout7.findViewById(R.id.number_2),
									currentDate);
						}
						if(number != null){
							((TextView)monthLinearLayout7.findViewById(R.id.number_2)).setVisibility(View.VISIBLE);
						}
						break;
					case 3:
						monthLinearLayout7.findViewById(R.id.id_3).setVisibility(View.VISIBLE);
						((TextView)monthLinearLayout7.findViewById(R.id.date_3)).setText(dayOfMonth + "");
						dateClick(monthLinearLayout7.findViewById(R.id.id_3),
								monthLinearLayout7.findViewById(R.id.date_3),
								monthLinearLayout7.findViewById(R.id.number_3),yealmonthdata);
						if (yealmonthdata.equalsIgnoreCase(currentDate)) {
							dateClickEvent(
									monthLinearLayout7.findViewById(R.id.id_3),
									monthLinearLayout7.findViewById(R.id.date_3),
									monthLinearLayout7.findViewById(R.id.number_3),
									currentDate);
						}
						if(number != null){
							((TextView)monthLinearLayout7.findViewById(R.id.number_3)).setVisibility(View.VISIBLE);
						}
						break;
					case 4:
						monthLinearLayout7.findViewById(R.id.id_4).setVisibility(View.VISIBLE);
						((TextView)monthLinearLayout7.findViewById(R.id.date_4)).setText(dayOfMonth + "");
						dateClick(monthLinearLayout7.findViewById(R.id.id_4),
								monthLinearLayout7.findViewById(R.id.date_4),
								monthLinearLayout7.findViewById(R.id.number_4),yealmonthdata);
						if (yealmonthdata.equalsIgnoreCase(currentDate)) {
							dateClickEvent(
									monthLinearLayout7.findViewById(R.id.id_4),
									monthLinearLayout7.findViewById(R.id.date_4),
									monthLinearLayout7.findViewById(R.id.number_4),
									currentDate);
						}
						if(number != null){
							((TextView)monthLinearLayout7.findViewById(R.id.number_4)).setVisibility(View.VISIBLE);
						}
						break;
					case 5:
						monthLinearLayout7.findViewById(R.id.id_5).setVisibility(View.VISIBLE);
						((TextView)monthLinearLayout7.findViewById(R.id.date_5)).setText(dayOfMonth + "");
						dateClick(monthLinearLayout7.findViewById(R.id.id_5),
								monthLinearLayout7.findViewById(R.id.date_5),
								monthLinearLayout7.findViewById(R.id.number_5),yealmonthdata);
						if (yealmonthdata.equalsIgnoreCase(currentDate)) {
							dateClickEvent(
									monthLinearLayout7.findViewById(R.id.id_5),
									monthLinearLayout7.findViewById(R.id.date_5),
									monthLinearLayout7.findViewById(R.id.number_5),
									currentDate);
						}
						if(number != null){
							((TextView)monthLinearLayout7.findViewById(R.id.number_5)).setVisibility(View.VISIBLE);
						}
						break;
					case 6:
						monthLinearLayout7.findViewById(R.id.id_6).setVisibility(View.VISIBLE);
						((TextView)monthLinearLayout7.findViewById(R.id.date_6)).setText(dayOfMonth + "");
						dateClick(monthLinearLayout7.findViewById(R.id.id_6),
								monthLinearLayout7.findViewById(R.id.date_6),
								monthLinearLayout7.findViewById(R.id.number_6),yealmonthdata);
						if (yealmonthdata.equalsIgnoreCase(currentDate)) {
							dateClickEvent(
									monthLinearLayout7.findViewById(R.id.id_6),
									monthLinearLayout7.findViewById(R.id.date_6),
									monthLinearLayout7.findViewById(R.id.number_6),
									currentDate);
						}
						if(number != null){
							((TextView)monthLinearLayout7.findViewById(R.id.number_6)).setVisibility(View.VISIBLE);
						}
						break;
					}				
					// Advances one day for the next cell; never reached once the month has ended.
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
		}

		// 所有元素加载完毕之后显示
		findViewById(R.id.loginLayout).setVisibility(View.VISIBLE); 

	}


	/**
	 * Restyles the chosen cell, records it as the selection, sets currentDate and fetches the
	 * day's weight and meal list, rendering them only if this day is still selected when the reply
	 * arrives.
	 */
	private void dateClickEvent(final View _view, final View dateView,final View numberView,final String date) {

		// Null on the first selection after each redraw; otherwise the old cell is returned to
		// plain background, black text and red marker.
		if (idView != null) {
			idView.setBackgroundResource(0);
			this.dateView.setTextColor(getResources().getColor(R.color.black));
			this.numberView.setBackgroundResource(R.drawable.meal_number_red_round);
		}

		idView = _view;
		this.dateView = (TextView) dateView;
		this.numberView = numberView;

		idView.setBackgroundResource(R.drawable.meal_number_red_round);
		this.dateView.setTextColor(getResources().getColor(R.color.white));
		this.numberView.setBackgroundResource(R.drawable.meal_number_white_round);

		// A red background marks the selection when it is today; any other selected day gets
		// black.
		String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if(!todayDate.equalsIgnoreCase(date))
			idView.setBackgroundResource(R.drawable.meal_number_black_round);

		// Set before the request so a reply for an earlier-selected day can be recognised and
		// ignored.
		currentDate = date;


		Map<String, Object> param = new HashMap<String, Object>();
		param.put("date", date);
		AppUtil.postRequest(AppUtil.cmd.mealplandate.name(), param, activity, new Handler(){
			public void handleMessage(Message msg) {	
				JSONArray userMealJSONArray;
				JSONObject jsonObject;
				if (!date.equals(currentDate)) return;// 已改选别的日子，这个旧回复不再显示
				try {

					LinearLayout noUserMealLinearLayout = (LinearLayout)activity.findViewById(R.id.noUserMealLinearLayout);
					LinearLayout userMealLinearLayout = (LinearLayout)activity.findViewById(R.id.userMealLinearLayout);
					TextView weightTextView =  (TextView)activity.findViewById(R.id.weightTextView);					
					jsonObject = new JSONObject((String) msg.obj);	
					// Replaces the shared healthyData that the weight row click and onResume read
					// later.
					healthyData = HealthyData.jsonTransform(jsonObject.getJSONObject("body").optJSONObject("healthyData"));
					userMealJSONArray = jsonObject.getJSONObject("body").optJSONArray("list");

					// A null object, a missing weight or "0" all show the not-yet-recorded text;
					// any other value shows the weight with the kilogram unit.
					if(healthyData == null || healthyData.getWeight() == null || healthyData.getWeight().equalsIgnoreCase("0"))
						weightTextView.setText("还未完成");
					else
						weightTextView.setText(healthyData.getWeight() + " 公斤");

					// Hidden and the list cleared first, so the page reflects only this reply; the
					// empty notice reappears only when the list is missing or empty.
					noUserMealLinearLayout.setVisibility(View.GONE);	
					userMealLinearLayout.removeAllViews();

					if(userMealJSONArray ==null || userMealJSONArray.length() == 0)
						noUserMealLinearLayout.setVisibility(View.VISIBLE);
					else
						for(int i = 0;i< userMealJSONArray.length();i++){
							// One inflated row per meal item, showing its productName or an empty
							// string when absent.
							JSONObject jitem =userMealJSONArray.getJSONObject(i);
							LinearLayout activity_plan_calendar_usermeal_row = (LinearLayout) LinearLayout.inflate(activity,
									R.layout.activity_plan_calendar_usermeal_row,null);
							((TextView)activity_plan_calendar_usermeal_row.findViewById(R.id.productName)).setText(jitem.optString("productName"));
							userMealLinearLayout.addView(activity_plan_calendar_usermeal_row);
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}});
	}

	/**
	 * Attaches a click listener that selects this cell, capturing its views and date so the
	 * handler needs no lookup.
	 */
	private void dateClick(final View view, final View dateView,final View numberView,final String date) {

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dateClickEvent(view, dateView,numberView,date);			
			}
		});				
	}

	/**
	 * Linear scan of the month records for the one whose mealTime equals date; returns its count,
	 * or null when there is no list or no match.
	 */
	private String UserMealNnumber(String date){	

		if(jSONArray !=null)
			for(int i = 0;i<jSONArray.length();i++){
				JSONObject day = jSONArray.optJSONObject(i);			
				String mealTime = day.optString("mealTime");				
				String count = day.optString("count");
				// First match wins; optString yields an empty string for a missing count, so any
				// matching record returns non-null and shows the marker.
				if(date.equalsIgnoreCase(mealTime))
					return count;
			}
		return null;
	}


	@Override
	public void onResume() {
		super.onResume();

		// Fetches only while no month list is held, so returning to this screen keeps the
		// displayed month and selection.
		if(jSONArray==null){
			String thisYearMonth = new SimpleDateFormat("yyyy-MM").format(new Date());
			request(thisYearMonth);
		}
		// Refreshes the weight label from the shared healthyData, which may have been replaced
		// while this screen was paused.
		if(healthyData !=null){
			TextView weightTextView =  (TextView) activity.findViewById(R.id.weightTextView);
			if(healthyData == null || healthyData.getWeight() == null || healthyData.getWeight().equalsIgnoreCase("0"))
				weightTextView.setText("还未完成");
			else
				weightTextView.setText(healthyData.getWeight()+" 公斤");
		}
		// Analytics session and page timing, paired with the calls in onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("mealPlanCalendar");		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the session and page timing opened in onResume.
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("mealPlanCalendar");		
	}

}
