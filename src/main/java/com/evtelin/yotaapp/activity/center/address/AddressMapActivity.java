/*
 * Lets the user pick a building for a delivery address, either from the buildings near a map
 * position or from search results. The device location and each finished map pan both feed
 * ReverseGeoCodeResult. It posts the coordinates, replaces addressLibList with the server's
 * buildings, and puts a synthetic first row in front with id -1 (current position) or -2 (out of
 * range). Focusing the search box hides the map, and replies for the current text replace the
 * list. Losing focus shows the map again and reloads the nearby list. The chosen row is kept in
 * mapSelectAddressLib, which every reload clears, and the confirm button either returns it to the
 * caller or opens the create screen.
 */
package com.evtelin.yotaapp.activity.center.address;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.AddressLib;
import com.evtelin.yotaapp.util.AppUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressMapActivity extends BaseActivity {
	SimpleAdapter adapter;
	ListView listview;
	/**
	 * Last position sent to the server, from the device fix or the map centre. It is reused when
	 * the search box loses focus.
	 */
	LatLng latLng;
	/**
	 * Selected building, or null. Null greys the confirm button and makes it show a toast instead
	 * of proceeding.
	 */
	AddressLib mapSelectAddressLib;
	List<AddressLib> addressLibList = new ArrayList<AddressLib>();
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private MapView mMapView = null;
	private LocationClient locationClient = null;
	BDLocation bdLocation = null;
	BaiduMap mBaiduMap = null;
	/**
	 * True when opened from the address list's add button. It decides whether confirm creates a
	 * new address or returns a result.
	 */
	boolean isCreateFirst = false;
	boolean isSelectList = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before setContentView because the layout contains the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_address_map);
		setBackShow(true);
		setTitle("选择楼宇");
		isCreateFirst = getIntent().getBooleanExtra("isCreateFirst", false);
		isSelectList = getIntent().getBooleanExtra("isSelectList", false);
		// init() runs before the location listener is set up, so mBaiduMap already exists when
		// setLocation() checks it.
		init();
		//定位
		locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation item) {
				// Only one fix is used per start. The client is stopped after the map is centred,
				// and mapLocation() or onResume() start it again.
				bdLocation = item;
				setLocation();
				locationClient.stop();
			}
			@Override public void onConnectHotSpotMessage(String arg0, int arg1) {}
		});
		
		
		processBaiduView(true);
		findViewById(R.id.okSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mapSelectAddressLib == null) Toast.makeText(activity, "请选择楼宇", Toast.LENGTH_LONG).show();
				else if (!isCreateFirst) {
					//返回选择的楼宇
					Intent intent = new Intent();
					intent.putExtra("selectAddressLib", mapSelectAddressLib);
					// Result code 204 carries the chosen building back to the caller under
					// selectAddressLib.
					activity.setResult(204, intent);
					activity.finish();
				}else {
					//新增一个新的
					Intent mainIntent = new Intent(activity,
							AddressCreateOrEditActivity.class);
					mainIntent.putExtra("selectAddressLib", mapSelectAddressLib);
					// isSelectList is passed on from this screen's own intent to the create
					// screen.
					mainIntent.putExtra("isSelectList", isSelectList);
					activity.startActivity(mainIntent);
				}
			}
		});
		initView();
		processokSubmitColor();
		
		EditText search = (EditText) findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable editable) {
				// Every text change posts a search. The captured text lets the check below drop
				// replies that arrive for older text.
				final String searchText = editable.toString();
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("searchText", searchText);
				AppUtil.postRequest(AppUtil.cmd.addressLibSearch.name(), param, activity, new Handler() {
					public void handleMessage(android.os.Message msg) {
						try {
							// 只用当前搜索词的回复，先到的旧回复不覆盖
							if (!searchText.equals(((EditText) findViewById(R.id.search)).getText().toString())) return;
							JSONObject jsonObject = new JSONObject((String) msg.obj);
							// Search results replace the list and the selection, without the
							// synthetic position row.
							mapSelectAddressLib = null;
							processokSubmitColor();
							addressLibList = AddressLib.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
							getData();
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
	        public void onFocusChange(View view, boolean hasFocus) {
	           	//搜索
	        		processBaiduView(!hasFocus);//当焦点变化的时候
	        		View searchCannel = activity.findViewById(R.id.searchCannel);
	        		mapSelectAddressLib = null;
	        		processokSubmitColor();
	        		addressLibList.clear();
	    			getData();
	    			adapter.notifyDataSetChanged();
	        		if (hasFocus){
	        			searchCannel.setVisibility(View.VISIBLE);
	        			activity.findViewById(R.id.mapViewLayout).setVisibility(View.GONE);
	        		}else{
	        			searchCannel.setVisibility(View.GONE);
	        			activity.findViewById(R.id.mapViewLayout).setVisibility(View.VISIBLE);
	        			// Reloads the nearby list for the last position. If no position has
	        			// arrived yet, latLng is null and the list stays empty.
	        			ReverseGeoCodeResult(latLng);
	        		}
	        }
	    });
	}

	/**
	 * Bound from the layout. It restarts location updates, and the listener stops them again after
	 * the next fix.
	 */
	public void mapLocation(View view) {
		locationClient.start();
		locationClient.requestLocation();
	}
	
	/**
	 * Marks the confirm button as disabled when nothing is selected and as enabled otherwise. It
	 * has to be called after each change of mapSelectAddressLib.
	 */
	private void processokSubmitColor(){
		TextView okSubmit = (TextView) findViewById(R.id.okSubmit);
		if (mapSelectAddressLib == null) {
			okSubmit.setTextColor(Color.parseColor("#8D8D8D"));
			okSubmit.setBackgroundColor(Color.parseColor("#E5E5E5"));
		} else {
			okSubmit.setTextColor(Color.parseColor("#413700"));
			okSubmit.setBackgroundColor(Color.parseColor("#F7D732"));
		}
	}
	/**
	 * Moving focus to the main layout takes it from the search box, which fires the focus listener
	 * that restores the map. The keyboard is then hidden.
	 */
	public void SearchCannel(View view){
		View _mainLayout = findViewById(R.id._mainLayout);
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		//得到InputMethodManager的实例
		if (imm.isActive()) {
			EditText search = (EditText) findViewById(R.id.search);
			_mainLayout.setFocusable(true);  
			_mainLayout.requestFocus();
			//如果开启
			imm.hideSoftInputFromWindow(search.getWindowToken(),0); 
			//关闭软键盘
		}
	}
	
	
	
	
	// 获取显示的数据
	protected List<Map<String, Object>> getData() {
		// Builds the rows from addressLibList in order, so a list position equals the index into
		// addressLibList; getView and onItemClick rely on this.
		listData.clear();
		if (addressLibList != null)
			for (AddressLib addressLib : addressLibList) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("addressLibName", addressLib.getName());
				map.put("addressLib", addressLib.getAddressLibs());
				listData.add(map);
			}
		return listData;
	}
	// 控件赋值
	private void initView() {
		listview = (ListView) findViewById(R.id.listView);
		adapter = new SimpleAdapter(activity, getData(), R.layout.activity_address_map_row,
				new String[] { "addressLibName", "addressLib" }, new int[] { R.id.addressLibName, R.id.addressLib }) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final AddressLib addressLib = addressLibList.get(position);
				View _view = super.getView(position, convertView, parent);
				View selectIcon = _view.findViewById(R.id.selectIcon);
				selectIcon.setVisibility(View.INVISIBLE);
				// Ids are compared by reference first, which also matches two nulls, and then with
				// equals, so equal ids held in separate objects still match.
				if (mapSelectAddressLib != null && (mapSelectAddressLib.getId() == addressLib.getId()
						|| (mapSelectAddressLib.getId() != null && mapSelectAddressLib.getId().equals(addressLib.getId()))))
					selectIcon.setVisibility(View.VISIBLE);
				TextView addressLibName =  (TextView)_view.findViewById(R.id.addressLibName);
				// The out-of-range row with id -2 gets a different title colour from the others.
				addressLibName.setTextColor(Color.parseColor(addressLib.getId()==-2?"#EF5053":"#000000"));
				return _view;
			}
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final AddressLib addressLib = addressLibList.get(position);
				// -2 表示该地址无法送达，不可选择
				if (addressLib.getId() >= -1) {
					// For example, tapping the current-position row (id -1) selects it, while
					// tapping the -2 row leaves the selection unchanged. The button colour is
					// refreshed either way.
					mapSelectAddressLib = addressLib;
					getData();
					adapter.notifyDataSetChanged();
				}
				processokSubmitColor();
			}
		});
	}
	private void processBaiduView(boolean isShow){
		View mapViewLayout = findViewById(R.id.mapViewLayout);
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		android.view.ViewGroup.LayoutParams layoutParams = mapViewLayout.getLayoutParams();
		// The map area takes half of the screen height left over after 160dp. For example, on a
		// 1920px screen where 160dp is 480px, it gets 720px.
		layoutParams.height = (metric.heightPixels - AppUtil.dip2px(activity, 160))/2;
		mapViewLayout.setLayoutParams(layoutParams);
	}
	// 定位
	private void setLocation() {
		// Needs both the map from init() and a received fix; if either is missing, nothing
		// happens.
		if (mBaiduMap != null && bdLocation != null) {
			System.err.println("setLocation  bdLocation.getLatitude()="+ bdLocation.getLatitude()+" bdLocation.getLongitude()="+ bdLocation.getLongitude());
			latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
			this.ReverseGeoCodeResult(latLng);
			// 设置你的初始位置
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
					.target(latLng).zoom(18).build()));
		}
	}
	
	//根据经纬度
	private void ReverseGeoCodeResult(LatLng location){
		// A null location is ignored, and latLng and the list are left as they were.
		if (location != null) {
			latLng = location;
			Map<String, Object> param = new HashMap<String, Object>();
			// x carries the latitude and y the longitude, each sent as the text of
			// BigDecimal.valueOf for the double.
			param.put("x", "" + BigDecimal.valueOf(location.latitude));
			param.put("y", "" + BigDecimal.valueOf(location.longitude));
			AppUtil.postRequest(AppUtil.cmd.addressNearby.name(), param, activity, new Handler() {
				public void handleMessage(android.os.Message msg) {
					final String obj = (String) msg.obj;
					// The list, the selection and the button colour are all changed on the UI
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonObject = new JSONObject(obj);
								addressLibList = AddressLib.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
								// A reply without isWithinRange counts as within range.
								int isWithinRange = jsonObject.getJSONObject("body").optInt("isWithinRange", 1);
								mapSelectAddressLib = null;
								AddressLib other_addressLib = new AddressLib();
								if (isWithinRange == 1) {
									other_addressLib.setName("当前位置");
									other_addressLib.setAddressLibs("如果您所在楼宇不在列表中，请勾选此行，填写详细地址");
									other_addressLib.setId(-1L);
								}else {
									other_addressLib.setName("该地址暂无法送达");
									other_addressLib.setAddressLibs("GPS定位可能有偏差，可拖拽地图调整位置");
									other_addressLib.setId(-2L);
								}
								// The synthetic row goes first, so position 0 of a nearby list is
								// always -1 or -2. Search results have no such row.
								addressLibList.add(0, other_addressLib);
								getData();
								adapter.notifyDataSetChanged();
								processokSubmitColor();
							} catch (Exception e) {e.printStackTrace();}
						}
					});
					
				}
			});
		}
	}
	
	private void init() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mMapView.showZoomControls(false);
		
		BaiduMap.OnMapStatusChangeListener listener = new BaiduMap.OnMapStatusChangeListener() {
			@Override public void onMapStatusChangeStart(MapStatus mapStatus) {}
			@Override public void onMapStatusChange(MapStatus mapStatus) {}
			@Override public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Each finished pan or zoom reloads the buildings for the new map centre and
				// clears any selection.
				ReverseGeoCodeResult(mapStatus.target);//地图变化
			}
		};
		mBaiduMap.setOnMapStatusChangeListener(listener);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Location starts on each resume, so a new fix re-centres the map after the user returns
		// to this screen.
		locationClient.start();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("addressMap");
	}
	@Override
	public void onPause() {
		super.onPause();
		locationClient.stop();// onResume starts it again
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("addressMap");
	}
}
