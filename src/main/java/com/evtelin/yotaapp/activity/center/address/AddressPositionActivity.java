/*
 * Shows places near the device's current location and opens the address create/edit screen for the
 * one the user taps. LocationClick starts a Baidu location client whose listener posts the
 * coordinates to the addressNearby command. The response handler stores the parsed entries in
 * addressLibList, rebuilds listData through getData and notifies the adapter, which reads that
 * same list. A tapped row is looked up in addressLibList at the same position. The location client
 * is stopped before a new one is made, after a parsed response, and on pause.
 */
package com.evtelin.yotaapp.activity.center.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.Address;
import com.evtelin.yotaapp.bean.AddressLib;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressPositionActivity extends BaseActivity {
	Address address = null;
	SimpleAdapter adapter;
	/**
	 * Backs the adapter; getData clears and refills this same instance, so notifyDataSetChanged
	 * shows new rows without a new adapter.
	 */
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	ListView listview;
	/**
	 * Assigned at the end of onCreate; being static, it refers to the most recently created
	 * instance.
	 */
	public static Activity staticActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_position);
		setBackShow(true);
		setTitle("添加收货地址");
		setRightShow(true,"北京",null);
		initView();
		// Locates as soon as the screen opens; the View argument is unused, so null is passed.
		LocationClick(null);
		staticActivity=activity;
	}
	private void initView(){
		listview=(ListView)findViewById(R.id.listView);
		// At this point addressLibList is still null, so getData returns an empty list; each row's
		// "address" value goes into the R.id.address text view.
		adapter=new SimpleAdapter(activity,this.getData(),R.layout.activity_address_search_row,new String[]{"address"},new int[]{R.id.address});
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// The position indexes addressLibList directly because getData adds exactly one
				// row per entry, in list order.
				AddressLib addressLib=addressLibList.get(position);
				Intent mainIntent=new Intent(activity,AddressCreateOrEditActivity.class);
				mainIntent.putExtra("selectAddressLib", addressLib);
				activity.startActivity(mainIntent);
			}
		});
	}
	/**
	 * Has the View-argument signature of a layout onClick handler, like LocationClick.
	 */
	public void AddressLibSearchClick(View view){
		Intent mainIntent=new Intent(activity,AddressLibSearchActivity.class);
		activity.startActivity(mainIntent);
	}
	public void LocationClick(View view){
		// Stops any earlier client so repeated taps do not leave several clients delivering fixes
		// and posting requests.
		if(locationClient!=null)locationClient.stop();
		SDKInitializer.initialize(getApplicationContext());
		LocationClientOption locationOption = new LocationClientOption();
        locationOption.setOpenGps(true);
        locationOption.setProdName("YOTA");
		locationClient=new LocationClient(getApplicationContext(),locationOption);
		locationClient.registerLocationListener(new BDLocationListener(){
			@Override
			public void onReceiveLocation(BDLocation location) {
				Map<String,Object> param=new HashMap<String, Object>();
				param.put("android", "android");
				// Latitude is sent as "y" and longitude as "x".
				param.put("y", location.getLatitude()+"");
				param.put("x", location.getLongitude()+"");
				AppUtil.postRequest(AppUtil.cmd.addressNearby.name(), param, activity,new Handler(){
					@Override
					public void handleMessage(Message msg) {
						try {
							JSONObject jsonObject=new JSONObject((String)msg.obj);
							addressLibList=AddressLib.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
							// Refills listData in place; the adapter already holds that list.
							getData();
							adapter.notifyDataSetChanged();
							// Stops after the first parsed answer so later fixes do not repeat the
							// request; if parsing throws, this is skipped and the client keeps
							// running.
							locationClient.stop();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		locationClient.start();
		// The client is started before a fix is requested.
		locationClient.requestLocation();
	}
	protected List<Map<String, Object>> getData() {
		listData.clear();
		// Before the first response the list stays empty.
		if(addressLibList!=null){
			for(AddressLib addressLib:addressLibList){
				Map<String,Object> map=new HashMap<String,Object>();
				map.put("address", addressLib.getName());
				listData.add(map);
			}
		}
	    return listData; 
	}
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("addressPosition");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("addressPosition");
        // Locating is not restarted in onResume, so after returning the user must tap to locate
        // again.
        if(locationClient!=null)locationClient.stop();
    }
	List<AddressLib> addressLibList=null;
	private LocationClient locationClient=null;
}
