/*
 * Shows the user's delivery addresses as a pick list and returns the tapped one to the caller.
 * onCreate reads an optional address-library filter from the intent and builds the list. onResume
 * calls request every time, so the list reloads after the management or create screens close. The
 * request handler replaces addressList, then getData rebuilds the adapter's row list and switches
 * between the list and the empty state. Tapping a row returns its id and a two-line summary with
 * result code 200 and finishes the activity.
 */
package com.evtelin.yotaapp.activity.center.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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

/**
 * Description： 配送地址选择列表
 */

public class AddressSelectListActivity extends BaseActivity {
	SimpleAdapter adapter;
        ListView listview;
	List<Map<String, Object>> listData= new ArrayList<Map<String,Object>>();
	List<Address> addressList = null;
        /**
         * Stays -1 when the intent has no "addressLibId" extra. AddOperateClick and request both
         * read it.
         */
        private Long addressLibId=-1l;
        private String addressLibName=null;
        private boolean isAddressLib=false;
        private String addressLibs=null;
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_address_list);
                
                // All four extras are read before initView, because the add button and request
                // depend on them.
                addressLibId =getIntent().getLongExtra("addressLibId", -1l);
                addressLibName= getIntent().getStringExtra("addressLibName");
                isAddressLib = getIntent().getBooleanExtra("isAddressLib",false);
                addressLibs = getIntent().getStringExtra("addressLibs");
		setBackShow(true);
		setTitle("配送地址");
                setRightShow(true, "管理", new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mainIntent = new Intent(activity, AddressListActivity.class);
				activity.startActivity(mainIntent);
			}
		});
		// getData, called from initView below, shows this layout again while addressList is still
		// null. The empty state and add layout stay up until the first response arrives.
		findViewById(R.id.addressAddLayout).setVisibility(View.GONE);
                initView();
                
	}
        /**
         * 添加配送地址
         * @param view 
         */
        public void AddOperateClick(View view){
            // Only an id above zero takes the library path. The default -1, or 0, opens the map
            // screen to create a first address instead.
            if(addressLibId!=null&&addressLibId>0){
                Intent mainIntent = new Intent(activity, AddressCreateOrEditActivity.class);
                AddressLib mapSelectAddressLib = new AddressLib();
                mapSelectAddressLib.setId(addressLibId);
                mapSelectAddressLib.setName(addressLibName);
                mapSelectAddressLib.setAddressLibs(addressLibs);
                mapSelectAddressLib.setCanSelectMap(false);
                // The library is passed as one extra, built from this screen's own filter values.
                mainIntent.putExtra("selectAddressLib", mapSelectAddressLib);
                mainIntent.putExtra("isSelectList", true);
                activity.startActivity(mainIntent);
            }else{
                Intent mainIntent = new Intent(activity, AddressMapActivity.class);
                mainIntent.putExtra("isCreateFirst", true);
                mainIntent.putExtra("isSelectList", true);
                activity.startActivity(mainIntent);
            }
        }
        private void initView(){
            	 // listview must be assigned before getData runs at the next line, because getData
            	 // sets its visibility.
            	 listview = (ListView)	findViewById(R.id.listView);						 
			          adapter = new SimpleAdapter(activity, getData(), R.layout.activity_address_row_select, 
								  new String[] {"userNamePhone", "addressLib"}, new int[] { R.id.userNamePhone, R.id.addressLib});
			          listview.setAdapter(adapter);
			          listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						  // Positions line up with addressList because getData adds one row per
						  // address in the same order.
						  Address address =addressList.get(position);
                                                  StringBuffer addressBuffer= new StringBuffer();
                                                  // The empty appends add nothing. A user name u,
                                                  // phone p, library L and address a give the text "u
                                                  // p\nL a".
                                                  addressBuffer.append("").append(address.getUserName()).append(" ").append(address.getPhone())
                                                          .append("\n").append("").append(address.getAddressLib()).append(" ").append(address.getAddress());
                                                  
						Intent intent=new Intent();
							
								// The id must be a decimal string. Otherwise parseLong throws
								// before any result is set.
								intent.putExtra("addressId", Long.parseLong(address.getId()));
								intent.putExtra("address", addressBuffer.toString());
								activity.setResult(200, intent);
								activity.finish();
							
	
						
					}
					
			});
        }
        
	

        /**
         * Every parameter is sent as a string. For example, isAddressLib becomes "true" or
         * "false", and the default library id becomes "-1".
         */
        private void request() {
		
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("isEnable", "true");
                param.put("isAddressLib", (isAddressLib+""));
                param.put("addressLibId", ""+addressLibId);
                AppUtil.postRequest(AppUtil.cmd.addresslist.name(), param, activity,new Handler() {
                        public void handleMessage(Message msg) {
                                try {
                                        // If msg.obj is not valid JSON, this throws before
                                        // addressList is cleared. The catch then redraws the
                                        // previous addresses.
                                        JSONObject jsonObject = new JSONObject((String)msg.obj);
                                        addressList =null;
                                       // A missing "list" gives null, which getData shows as
                                       // empty. A missing "body" throws, and the rows are cleared
                                       // with the list.
                                       addressList =Address.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
                                        getData();
                                        adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Redraws from whatever addressList holds. Depending on
                                        // where parsing stopped, that is null (empty state) or the
                                        // last good list.
                                        getData();
                                        adapter.notifyDataSetChanged();
                                }
                        };
                });
        }

        

	/**
	 * 配送地址列表数据
	 * @return
	 */
	protected List<Map<String, Object>> getData() {
		// The list is cleared and refilled in place, because the adapter keeps a reference to this
		// exact list object. Assigning a new list would leave the adapter showing stale rows.
		listData.clear();
	         
		if(addressList !=null){
			for (Address address : addressList) {
				Map<String, Object>  map =new HashMap<String, Object>();
                                map.put("userNamePhone", address.getUserName()+" "+address.getPhone());
                                map.put("addressLib", address.getAddressLib()+" "+address.getAddress());
				listData.add(map);
			}
		}   
		
		// A server list with zero entries gives the same empty state as a missing one.
		if(addressList==null || addressList.isEmpty()){
			listview.setVisibility(View.GONE);
			// no_data and addressAddLayout swap visibility against the list, so the add button
			// only appears when there is nothing to pick.
			activity.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			findViewById(R.id.addressAddLayout).setVisibility(View.VISIBLE);
		}else{
			listview.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.no_data).setVisibility(View.GONE);
			findViewById(R.id.addressAddLayout).setVisibility(View.GONE);
		}
		return listData;
	}
	
	 
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here also covers the first display, because onResume follows onCreate.
		request();
		MobclickAgent.onResume(this);
		// This page name must match the one passed to onPageEnd in onPause, so that start and end
		// pair up.
		MobclickAgent.onPageStart("addressList_select"); //统计页面
		
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("addressList_select"); 
	}
	
	
}
