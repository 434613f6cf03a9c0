/*
 * Lets the user book meals from several meal products for one date and one meal (lunch, dinner or
 * breakfast, chosen by the "mealStyle" extra), then submit or cancel the whole booking. request()
 * loads the products with their total and booked counts, the edit permission, the three balances,
 * the delivery time options and any existing booking; initView() then draws the booked rows and
 * the balance line from that shared state. Row buttons and the product picker built by
 * initUserMealMethod() change booked counts in appointmentMultipleList in place and redraw, and
 * submitOperate() sends the nonzero counts with address and time. The time and address pickers
 * return through onActivityResult(), which also redraws.
 */
package com.evtelin.yotaapp.activity.center.meal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.center.address.AddressSelectListActivity;
import com.evtelin.yotaapp.bean.AppointmentMultiple;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.bean.UserMeal;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class AppointmentMultipleActivity extends BaseActivity{
	/**
	 * Products for this meal as loaded by request(); each entry's booked count is edited in place
	 * by the buttons and read back by submitOperate().
	 */
	private List<AppointmentMultiple> appointmentMultipleList = new ArrayList<AppointmentMultiple>();
	private String mealTime;
	private int mealStyle;
	/**
	 * Server flag where 0 makes the screen read-only: each editing handler checks it, and
	 * request() hides the editing controls.
	 */
	private int canOperate = 0;
	/**
	 * Server balances for each meal kind; initView() adjusts only the one matching mealStyle.
	 */
	private int breakfastBalanceCount = 0;
	private int lunchBalanceCount = 0;
	private int dinnerBalanceCount = 0;
	/**
	 * Delivery time options from the server, handed to the time picker.
	 */
	private JSONArray timeArray = null;
	/**
	 * -1 marks no address chosen; submitOperate() refuses to send while it holds.
	 */
	private Long addressId = -1l;
	private String address = null;
	private String selectTime = "";
	/**
	 * Sum of booked counts at load time, the baseline initView() compares current counts against
	 * to shift the displayed balance.
	 */
	private int tocalUserMealCount = 0;
	private UserMeal userMeal = null;
	/**
	 * Set by any edit or by opening a picker; together with canOperate it decides whether leaving
	 * asks to save.
	 */
	private boolean isChange = false;
	/**
	 * Product the picker's counter applies to; null lets initUserMealMethod() default to the first
	 * product with meals left.
	 */
	private AppointmentMultiple selectAppointmentMultiple = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_multiple);
		
		mealTime = getIntent().getStringExtra("mealTime");
		mealStyle = getIntent().getIntExtra("mealStyle", 0);
		// Title suffix by mealStyle: 0 lunch, 1 dinner, 2 breakfast; any other value leaves the
		// title unset.
		switch (mealStyle) {
		case 0:
			setTitle(mealTime+" 午餐");
			break;
		case 1:
			setTitle(mealTime+" 晚餐");
			break;
		case 2:
			setTitle(mealTime+" 早餐");
			break;

		default:
			break;
		}
		setBackShow(true);
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only unsaved edits on an editable booking prompt; otherwise back just closes. In
				// the dialog, cancel discards and closes, while ok submits, and submitOperate()
				// closes only on success, so a failed check keeps the screen open.
				if (isChange && canOperate == 1) {
					AlertDialog dlg = new AlertDialog.Builder(activity).create();
			 		dlg.show();
			 		Window window = dlg.getWindow();
				    window.setContentView(R.layout.activity_alter);
				    window.findViewById(R.id.cannel).setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							dlg.dismiss();
							activity.finish();
						}
					});
				    ((TextView)window.findViewById(R.id.title)).setText("是否要保存修改？");
				    window.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							dlg.dismiss();
							submitOperate();
						}
					});
				}else {
					activity.finish();
				}
			}
		});
		
		// The user's saved address is the default, with "-1" meaning none; request() later
		// replaces it with the existing booking's address when there is one.
		User user = AppUtil.CurrentUser(activity);
		if (user != null && user.getAddressId() != null && !user.getAddressId().equals("-1")) {
			addressId = Long.parseLong(user.getAddressId());
			address = user.getAddress();
		}
		
		findViewById(R.id.addressLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opening the picker counts as a change even if the user returns without choosing.
				if (canOperate != 0) {
					isChange = true;
					
					Intent mainIntent = new Intent(activity , AddressSelectListActivity.class);
					activity.startActivityForResult(mainIntent, 200);
				}
			}
		});
		
		findViewById(R.id.remainLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The balance details screen opens even when the booking is read-only.
				Intent mainIntent = new Intent(activity , BalanceUserMealActivity.class);
				activity.startActivity(mainIntent);
			}
		});
		
		findViewById(R.id.select_subtract).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The counter text is parsed on each tap, so it must always hold a plain integer,
				// which every setText on it keeps.
				int userMealCount = Integer.parseInt(((TextView)activity.findViewById(R.id.select_value_)).getText().toString());
				if (canOperate != 0) {
					if (selectAppointmentMultiple != null) {
						// The counter never goes below 1.
						if (userMealCount != 1) {
							((TextView)activity.findViewById(R.id.select_value_)).setText(userMealCount - 1 +"");
							initUserMealMethod();
							
						}
					}
				}
			}
		});
		
		findViewById(R.id.select_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int userMealCount = Integer.parseInt(((TextView)activity.findViewById(R.id.select_value_)).getText().toString());
				if (canOperate != 0) {
					if (selectAppointmentMultiple != null) {
						// The counter stops at the product's meals still unbooked. The subtract button
						// stops it at 1, so the picker never yields zero.
						if (selectAppointmentMultiple.getTocalUserMealCount() - selectAppointmentMultiple.getUserMealCount() - userMealCount != 0) {
							((TextView)activity.findViewById(R.id.select_value_)).setText(userMealCount + 1 +"");
							initUserMealMethod();
						}
					}
				}
			}
		});
		
		findViewById(R.id.selectButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int userMealCount = Integer.parseInt(((TextView)activity.findViewById(R.id.select_value_)).getText().toString());
				
				if (canOperate != 0) {
					if (selectAppointmentMultiple != null) {
						if (selectAppointmentMultiple.getUserMealCount() + userMealCount <= selectAppointmentMultiple.getTocalUserMealCount()) {
							// The picked count is added to the product's booked count. A sum above
							// the total is ignored.
							selectAppointmentMultiple.setUserMealCount(selectAppointmentMultiple.getUserMealCount() + userMealCount);
							isChange = true;
							// Closing the picker and redrawing shows the new row or the raised
							// count.
							activity.findViewById(R.id.selectUserMealLayout).setVisibility(View.GONE);
							initView();
						}
					}
				}
			}
		});
		
		findViewById(R.id.meal_list_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canOperate != 0) {
					// Clearing the selection makes initUserMealMethod() select the first product
					// with meals left, with the counter back at 1.
					selectAppointmentMultiple = null;
					((TextView)activity.findViewById(R.id.select_value_)).setText("1");
					initUserMealMethod();
				}
			}
		});
		
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing discards the selection only; booked counts stay as they are.
				selectAppointmentMultiple = null;
				activity.findViewById(R.id.selectUserMealLayout).setVisibility(View.GONE);
			}
		});
		
		findViewById(R.id.timerLinearLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canOperate != 0) {
					isChange = true;
					
					Intent mainIntent = new Intent(activity , TimeSelectListActivity.class);
					// The time picker reads its options and current choice from static fields, so
					// they must be set before it starts.
					TimeSelectListActivity.timeArray = timeArray;
					TimeSelectListActivity.time = selectTime;
					activity.startActivityForResult(mainIntent, 205);
				}
			}
		});
		
		findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitOperate();
			}
		});
		
		findViewById(R.id.cannelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// No canOperate check here; request() hides this button when the screen is
				// read-only or there is no booking.
				AlertDialog dlg = new AlertDialog.Builder(activity).create();
		 		dlg.show();
		 		Window window = dlg.getWindow();
			    window.setContentView(R.layout.activity_alter);
			    window.findViewById(R.id.cannel).setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						dlg.dismiss();
					}
				});
			    ((TextView)window.findViewById(R.id.title)).setText("您确定要取消全部预约吗？");
			    window.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						dlg.dismiss();
						
						// Submitting an empty appointment list cancels all appointments
						Map<String , Object> param = new HashMap<String, Object>();
						param.put("mealTime", mealTime);
						param.put("mealStyle", mealStyle+"");
						param.put("multiple_appointmentArray", new ArrayList<String>());
						param.put("time", selectTime);
						param.put("special", ((EditText)activity.findViewById(R.id.special)).getText().toString());
						param.put("addressId", ""+String.valueOf(addressId));
						
						// Only message code 1 counts as success; any other code leaves the screen
						// as it is.
						AppUtil.postRequest(AppUtil.cmd.appointmentMultipleForUserMealSubmit.name(), param, activity, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 1:
									Toast.makeText(activity, "全部取消成功", Toast.LENGTH_LONG).show();
									activity.finish();
									break;
								
								default:
									break;
								}
							};
						});
					}
				});
			}
		});
		
		request();
	}
	
	/**
	 * Sends each product with booked meals as "productsId-count", so product 12 with 3 meals gives
	 * "12-3"; products at zero are left out, which drops them from the booking. The address is
	 * checked before the time, so with both missing only the address prompt shows.
	 */
	public void submitOperate(){
		List<String> multiple_appointmentArray = new ArrayList<String>();
		for(AppointmentMultiple appointmentMultiple : appointmentMultipleList){
			if (appointmentMultiple.getUserMealCount()>0) {
				multiple_appointmentArray.add(appointmentMultiple.getProductsId()+"-"+appointmentMultiple.getUserMealCount());
			}
		}
		
		if(addressId!=null && addressId!=-1l)
		{
			if(selectTime!=null && !selectTime.isEmpty()){
				Map<String , Object> param = new HashMap<String, Object>();
				param.put("mealTime", mealTime);
				param.put("mealStyle", mealStyle+"");
				param.put("multiple_appointmentArray", multiple_appointmentArray);
				param.put("time", selectTime);
				param.put("special", ((EditText)activity.findViewById(R.id.special)).getText().toString());
				param.put("addressId", ""+addressId);
				
				AppUtil.postRequest(AppUtil.cmd.appointmentMultipleForUserMealSubmit.name(), param, activity, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							Toast.makeText(activity, "提交成功", Toast.LENGTH_LONG).show();
							activity.finish();
							break;
						
						default:
							break;
						}
					};
				});
			}else{
				Toast.makeText(activity, "请选择送餐时段", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(activity, "请选择送餐地址", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Rebuilds the picker list from scratch on each call: only products whose total exceeds the
	 * booked count are listed, each with its meals left, and the selected one is highlighted. When
	 * no product has meals left, the empty-state view shows instead.
	 */
	private void initUserMealMethod() {
		activity.findViewById(R.id.selectUserMealLayout).setVisibility(View.VISIBLE);
		LinearLayout haveMealMainLayout = (LinearLayout)activity.findViewById(R.id.haveMealMainLayout);
		haveMealMainLayout.removeAllViews();
		View haveMealMainNoLayout = activity.findViewById(R.id.haveMealMainNoLayout);
		haveMealMainNoLayout.setVisibility(View.GONE);
		
		boolean haveUserMeal = false;
		for(final AppointmentMultiple appointmentMultiple : appointmentMultipleList){
			if (appointmentMultiple.getTocalUserMealCount() > appointmentMultiple.getUserMealCount()) {
				haveUserMeal = true;
				
				LinearLayout activity_appointment_multiple_select_usermeal = (LinearLayout)LinearLayout.inflate(activity, R.layout.activity_appointment_multiple_select_usermeal, null);
				((TextView)activity_appointment_multiple_select_usermeal.findViewById(R.id.name)).setText(appointmentMultiple.getProductsName());
				((TextView)activity_appointment_multiple_select_usermeal.findViewById(R.id.balance)).setText(String.format("剩余 %d餐", appointmentMultiple.getTocalUserMealCount() - appointmentMultiple.getUserMealCount()));
				if (selectAppointmentMultiple == null) {
					selectAppointmentMultiple = appointmentMultiple;
				}
				// Ids are compared as long values so equal ids held in different Long objects
				// still match.
				if (selectAppointmentMultiple.getProductsId().longValue() == appointmentMultiple.getProductsId().longValue()) {
					activity_appointment_multiple_select_usermeal.findViewById(R.id._main_).setBackgroundResource(R.drawable.yellow_round);
				}
				
				activity_appointment_multiple_select_usermeal.findViewById(R.id._main_).setTag(appointmentMultiple);
				activity_appointment_multiple_select_usermeal.findViewById(R.id._main_).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Tapping a product selects it, resets the counter to 1 and redraws the
						// list to move the highlight.
						selectAppointmentMultiple = appointmentMultiple;
						((TextView)activity.findViewById(R.id.select_value_)).setText("1");
						initUserMealMethod();
					}
				});
				
				haveMealMainLayout.addView(activity_appointment_multiple_select_usermeal);
			}
		}
		
		if (!haveUserMeal) {
			haveMealMainNoLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView() {
		activity.findViewById(R.id.activityMain).setVisibility(View.VISIBLE);
		((TextView)activity.findViewById(R.id.address)).setText(address!=null && address.length()>3?address:"请选择送餐地址");
		((TextView)activity.findViewById(R.id.selectTime)).setText(selectTime!=null && selectTime.length()>3?selectTime:"请选择送餐时段");
		
		// Current sum of booked counts across all products.
		int __tocalUserMealCount = 0;
		for(AppointmentMultiple appointmentMultiple : appointmentMultipleList){
			__tocalUserMealCount += appointmentMultiple.getUserMealCount();
		}
		String _title = "";
		// The balance for the meal being booked is shifted by the meals freed since load: lunch
		// balance 5, 3 booked at load and 4 now gives 5 + (3 - 4) = 4. The other two balances show
		// as the server sent them, and a mealStyle outside 0 to 2 leaves the line empty.
		switch (mealStyle) {
		case 0:
			_title = String.format("早餐：%d餐    午餐：%d餐    晚餐：%d餐", breakfastBalanceCount , lunchBalanceCount+(tocalUserMealCount-__tocalUserMealCount),dinnerBalanceCount);
			break;
		case 1:
			_title = String.format("早餐：%d餐    午餐：%d餐    晚餐：%d餐", breakfastBalanceCount , lunchBalanceCount,dinnerBalanceCount+(tocalUserMealCount-__tocalUserMealCount));
			break;
		case 2:
			_title = String.format("早餐：%d餐    午餐：%d餐    晚餐：%d餐", breakfastBalanceCount+(tocalUserMealCount-__tocalUserMealCount) , lunchBalanceCount,dinnerBalanceCount);
			break;
		}
		((TextView)activity.findViewById(R.id.remainTextView)).setText(_title);
		
		LinearLayout mealMainLayout = (LinearLayout)activity.findViewById(R.id.mealMainLayout);
		mealMainLayout.removeAllViews();
		View mealMainNoLayout = activity.findViewById(R.id.mealMainNoLayout);
		mealMainNoLayout.setVisibility(View.GONE);
		
		boolean haveUserMeal = false;
		for(final AppointmentMultiple appointmentMultiple : appointmentMultipleList){
			// Only products with booked meals get a row, so a row brought down to 0 disappears on
			// the next redraw.
			if (appointmentMultiple.getUserMealCount() != 0) {
				haveUserMeal = true;
				
				LinearLayout activity_appointment_multiple_usermeal = (LinearLayout)LinearLayout.inflate(activity, R.layout.activity_appointment_multiple_usermeal, null);
				((TextView)activity_appointment_multiple_usermeal.findViewById(R.id._title_)).setText(String.format("%s（余餐：%d）", appointmentMultiple.getProductsName() , (appointmentMultiple.getTocalUserMealCount()-appointmentMultiple.getUserMealCount())));
				((TextView)activity_appointment_multiple_usermeal.findViewById(R.id._value_)).setText(appointmentMultiple.getUserMealCount()+"");
				
				// Read-only hides the remove button but keeps its space in the row.
				if (canOperate == 0) {
					activity_appointment_multiple_usermeal.findViewById(R.id.cannel).setVisibility(View.INVISIBLE);
				}
				
				activity_appointment_multiple_usermeal.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (canOperate != 0) {
							// Adding stops at the product's total meals.
							if (appointmentMultiple.getUserMealCount() != appointmentMultiple.getTocalUserMealCount()) {
								appointmentMultiple.setUserMealCount(appointmentMultiple.getUserMealCount()+1);
								initView();
								isChange = true;
							}
						}
					}
				});
				activity_appointment_multiple_usermeal.findViewById(R.id.subtract).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (canOperate != 0) {
							// Subtracting stops at 0, which removes the row on redraw.
							if (appointmentMultiple.getUserMealCount() != 0) {
								appointmentMultiple.setUserMealCount(appointmentMultiple.getUserMealCount()-1);
								initView();
								isChange = true;
							}
						}
					}
				});
				
				activity_appointment_multiple_usermeal.findViewById(R.id.cannel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (canOperate != 0) {
							// Removes the product from the booking at once by zeroing its count.
							appointmentMultiple.setUserMealCount(0);
							initView();
							isChange = true;
						}
					}
				});
				
				mealMainLayout.addView(activity_appointment_multiple_usermeal);
			}
		}
		
		if (!haveUserMeal) {
			mealMainNoLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Loads the booking state for this date and meal; the handler parses msg.obj as a JSON string
	 * with all data under "body". Missing numbers default to 0, so a reply without canOperate
	 * makes the screen read-only.
	 */
	private void request(){
		Map<String , Object> param = new HashMap<String, Object>();
		param.put("mealTime", mealTime);
		param.put("mealStyle", mealStyle+"");
		
		AppUtil.postRequest(AppUtil.cmd.appointmentMultipleForUserMeal.name(), param, activity, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					JSONObject data = new JSONObject((String)msg.obj);
					JSONObject body = data.optJSONObject("body");
					
					appointmentMultipleList = AppointmentMultiple.jsonTransform(body.optJSONArray("list"));
					canOperate = body.optInt("canOperate" , 0);
					breakfastBalanceCount = body.optInt("breakfastBalanceCount" , 0);
					lunchBalanceCount = body.optInt("lunchBalanceCount" , 0);
					dinnerBalanceCount = body.optInt("dinnerBalanceCount" , 0);
					timeArray = body.optJSONArray("timeArray");
					// The baseline is added onto the field, so it is correct only because
					// request() runs once, from onCreate().
					if (appointmentMultipleList != null) {
						for(AppointmentMultiple appointmentMultiple : appointmentMultipleList){
							tocalUserMealCount += appointmentMultiple.getUserMealCount();
						}
					}
					
					// An existing booking supplies the time and address, overriding the user's
					// default address.
					userMeal = UserMeal.jsonTransformDic(body.optJSONObject("userMeal"));
					
					if (userMeal != null) {
						selectTime = userMeal.getTime();
						addressId = userMeal.getAddressId();
						address = userMeal.getAddress();
					}
					
					// initView() must run after all fields above are set, since it reads every one
					// of them.
					initView();
					
					// A read-only booking hides the add, submit and cancel-all controls, locks the
					// note and hides the picker arrows.
					if (canOperate == 0) {
						activity.findViewById(R.id.meal_list_add).setVisibility(View.INVISIBLE);
						activity.findViewById(R.id.submitButton).setVisibility(View.INVISIBLE);
						activity.findViewById(R.id.cannelButton).setVisibility(View.INVISIBLE);
						((EditText)activity.findViewById(R.id.special)).setEnabled(false);
						activity.findViewById(R.id.addressLayoutLeftArrow).setVisibility(View.INVISIBLE);
						activity.findViewById(R.id.timerLinearLayoutLeftArrow).setVisibility(View.INVISIBLE);
					}
					
					// Without an existing booking there is nothing to cancel, so the cancel-all
					// button is removed; otherwise the saved note is restored.
					if (userMeal == null) {
						activity.findViewById(R.id.cannelButton).setVisibility(View.GONE);
					}else{
						((EditText)activity.findViewById(R.id.special)).setText(userMeal.getSpecial());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Any return redraws, including one from a picker left without choosing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// The time and address pickers reply with result codes 205 and 200
		if (resultCode == 205) {
			selectTime = data.getStringExtra("time");
		}
		
		if(resultCode == 200){
			// An address result without an "address" extra is ignored; a missing "addressId" extra
			// falls back to the current id.
			if (data!=null && data.getStringExtra("address") != null) {
				((TextView)activity.findViewById(R.id.address)).setText(data.getStringExtra("address"));
				Long _addressId = data.getLongExtra("addressId" ,addressId);
				if (_addressId != addressId) {
					addressId = _addressId;
					address = data.getStringExtra("address");
				}
			}
        }
		
		initView();
	}
}
