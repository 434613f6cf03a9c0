/*
 * Shows the past invoice requests. onCreate binds the adapter to listData and calls request once.
 * The reply handler stores the parsed invoices in invoiceList, getData rebuilds the rows with a
 * date, an amount and a status label, and the adapter is notified. Tapping a row opens
 * InvoiceDetailedActivity with that invoice's id.
 */
package com.evtelin.yotaapp.activity.center.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.Invoice;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceHistoryListActivity extends BaseActivity {
	
	SimpleAdapter adapter ;
	ListView listview;
	
	List<Map<String, Object>> listData=new ArrayList<Map<String, Object>>();
	List<Invoice> invoiceList=null;

    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
        setContentView(R.layout.activity_common_list);
        
        setBackShow(true);  
        
		setTitle("发票历史");

		initView();

		// The fetch runs only in onCreate, so coming back to this screen shows the list as first
		// loaded.
		request();
    }

    private void initView(){
    	listview=(ListView)findViewById(R.id.listView);
    	// The adapter keeps the listData reference. getData clears and refills that same list
    	// rather than replacing it.
    	adapter=new SimpleAdapter(activity, getData(),
        		R.layout.activity_me_invoice_historylist_row,
        		new String[]{"time","money","stateLable"},new int[]{R.id.time,R.id.money,R.id.stateLable});
    	listview.setAdapter(adapter);
    	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				// The position indexes invoiceList directly, since getData adds one map per
				// invoice in list order.
				Invoice invoice=invoiceList.get(position);

				Intent mainIntent = new Intent(activity, InvoiceDetailedActivity.class);
				// InvoiceDetailedActivity reads this "id" extra in onCreate to request the full
				// invoice.
				mainIntent.putExtra("id", invoice.getId());
				activity.startActivity(mainIntent);
			}
		});
    }

    private void request(){
    	Map<String, Object> param = new HashMap<String, Object>();  
    	
    	AppUtil.postRequest(AppUtil.cmd.invoiceHistoryList.name(), param, activity, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					String receivedData = (String) msg.obj; 
					JSONObject jsonObject = new JSONObject(receivedData);
					
					// A reply without "body" throws JSONException, which is only printed. The rows
					// then keep their previous contents.
					invoiceList=Invoice.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
					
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
		
		if(invoiceList!=null){
			for (Invoice invoice : invoiceList) {
		        Map<String, Object> map = new HashMap<String, Object>(); 
		        
		        // State codes 0, 1 and 2 each map to their own label (in progress, issued,
		        // cancelled). Any other code leaves the label empty.
		        String state="";
		    	if(invoice.getState()==0){
		    		state="处理中";
		    	}
		    	if(1==invoice.getState()){
		    		state="已开票";
		    	}
		    	if(2==invoice.getState()){
		    		state="已取消";  
		    	} 
		        
		        map.put("time", "开票日期："+invoice.getCreateTime()); 
		        map.put("money", "金额："+invoice.getPrice()+"元"); 
		        map.put("stateLable", state); 
		        listData.add(map);  
			}
		}
        
		// Same rule as in the order list: no_data shows only for a loaded but empty list, not
		// while invoiceList is still null.
		if(invoiceList!=null&&invoiceList.isEmpty()){
			listview.setVisibility(View.GONE);
			activity.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
		}else{
			listview.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.no_data).setVisibility(View.GONE);
		}
        
        return listData;  
    }
  
    public void onResume() {   
        super.onResume();  
    }  
  
     
    public void onPause() {   
        super.onPause();          
    }  
      
}
