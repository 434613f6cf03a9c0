/*
 * Lets the user choose which orders to invoice. On every onResume, request fetches the order list
 * into invoiceOrdersList, and getData rebuilds listData from it for the SimpleAdapter. Tapping a
 * row flips that order's select flag, recomputes the total label and redraws the rows. nextClick
 * collects the selected orders and their summed price and passes them to InvoiceSubmitActivity.
 * The title-bar button opens the invoice history.
 */
package com.evtelin.yotaapp.activity.center.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.InvoiceOrders;
import com.evtelin.yotaapp.util.AppUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceDrawBillOrdersListActivity extends BaseActivity {
	
	SimpleAdapter adapter ;
	ListView listview;
	
	/**
	 * This list instance is handed to the adapter once, in initView. getData clears and refills it
	 * in place, so notifyDataSetChanged shows the new rows without a new adapter.
	 */
	List<Map<String, Object>> listData=new ArrayList<Map<String, Object>>();
	/**
	 * Stays null until the first reply arrives. Its indexes line up with listData because getData
	 * adds exactly one map per order, in the same order.
	 */
	List<InvoiceOrders> invoiceOrdersList=null;
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
        setContentView(R.layout.activity_me_invoice_orders_list);
        
        setBackShow(true);  
        
		setTitle("发票");
		setRightShow(true, "开票历史", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mainIntent=new Intent(activity, InvoiceHistoryListActivity.class);
				activity.startActivity(mainIntent);
			}
		});
		
		initView();
    }
    
    private void initView(){
    	listview=(ListView)findViewById(R.id.listView);
    	// getData runs here while invoiceOrdersList is still null, so the adapter starts empty and
    	// the list stays visible with no_data hidden.
    	adapter=new SimpleAdapter(activity, getData(),
    			R.layout.activity_me_invoice_list_row,
    			new String[]{"icon","orderNo","createTime","style","money"},
    			new int[]{R.id.icon,R.id.orderNo,R.id.createTime,R.id.style,R.id.money}){
    		public View getView(final int position, View convertView, ViewGroup parent) {
    			View view = super.getView(position, convertView, parent);
    			
    			InvoiceOrders item = invoiceOrdersList.get(position);
    			
                return view;  
    		};
    	};
    	
    	listview.setAdapter(adapter);
    	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				// The click position indexes straight into invoiceOrdersList because of the
				// one-map-per-order rule in getData.
				InvoiceOrders invoiceOrders=invoiceOrdersList.get(position);
				invoiceOrders.setSelect(!invoiceOrders.isSelect());
				
				// The order of steps matters. The total is recomputed first, then getData rebuilds
				// the maps so each icon reflects the new flag, and only then is the adapter
				// notified.
				priceLableCalculation();
				getData();
		    	adapter.notifyDataSetChanged();
			}
		});
    	
    }
    
    private void priceLableCalculation(){
   		if(invoiceOrdersList!=null){
	    	// The prices are summed as BigDecimal parsed from their strings, so a price that is
	    	// not numeric throws NumberFormatException. For example, "0.10" plus "0.20" gives
	    	// 0.30, which stripTrailingZeros and toPlainString print as "0.3". A total of 100.00
	    	// strips to 1E+2 and still prints as "100".
	    	BigDecimal tocalMoney = new BigDecimal("0.00");
	    	for (InvoiceOrders invoiceOrders : invoiceOrdersList) {
	    		if(invoiceOrders.isSelect()){
					tocalMoney=tocalMoney.add(new BigDecimal(invoiceOrders.getPrice()));
	    		}
			}
	    	((TextView) activity.findViewById(R.id.tocalMoney)).setText(tocalMoney.stripTrailingZeros().toPlainString()+"元");	
		}
    }

    private void request(){
    	Map<String, Object> param = new HashMap<String, Object>();  
    	
    	AppUtil.postRequest(AppUtil.cmd.invoiceDrawBillOrdersList.name(), param, activity, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					String receivedData = (String) msg.obj; 
					JSONObject jsonObject = new JSONObject(receivedData);
					
					invoiceOrdersList=null;
					// This runs after every onResume, so returning from the submit screen reloads
					// the list from the server.
					invoiceOrdersList=InvoiceOrders.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
					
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
		if(invoiceOrdersList!=null){
			for (InvoiceOrders invoiceOrders : invoiceOrdersList) {
		        Map<String, Object> map = new HashMap<String, Object>();  
		        // SimpleAdapter binds an Integer value to the icon ImageView as a drawable
		        // resource, so the checked or unchecked image follows the select flag.
		        map.put("icon", invoiceOrders.isSelect()?R.drawable.yes:R.drawable.no); 
		        map.put("orderNo", "订单号："+invoiceOrders.getOrderNo()); 
		        map.put("createTime", "下单日期："+invoiceOrders.getCreateTime()); 
		        map.put("style", "类型："+invoiceOrders.getStyleDesc()); 
		        map.put("money", "金额："+invoiceOrders.getPrice()+"元"); 
		        listData.add(map);  
			}
		}
        
		// The no_data view appears only when a reply produced an empty list. A null list, meaning
		// nothing has loaded yet, keeps the list view showing.
		if(invoiceOrdersList!=null&&invoiceOrdersList.isEmpty()){
			listview.setVisibility(View.GONE);
			activity.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
		}else{
			listview.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.no_data).setVisibility(View.GONE);
		}
        
        return listData;  
    }
	
	/**
	 * The total and the selection are recomputed from the current flags rather than read from the
	 * label. Each selected order becomes "id-style"; for example, id 15 with style 1 gives "15-1".
	 */
	public void nextClick(View v){
		BigDecimal tocalMoney = new BigDecimal("0.00");
		ArrayList<String> stringList = new ArrayList<String>();
		if(invoiceOrdersList!=null){
			for (InvoiceOrders invoiceOrders : invoiceOrdersList) {
				if(invoiceOrders.isSelect()){
					tocalMoney=tocalMoney.add(new BigDecimal(invoiceOrders.getPrice()));
					stringList.add(invoiceOrders.getId()+"-"+invoiceOrders.getStyle());
				}
			}
			((TextView) activity.findViewById(R.id.tocalMoney)).setText(tocalMoney.stripTrailingZeros().toPlainString()+"元");	

		}

		// With nothing selected, the user only gets a prompt toast and no screen is opened.
		if(stringList.isEmpty()){
			Toast.makeText(activity, "请选择需要开票的订单", Toast.LENGTH_LONG).show();
		}else{
			Intent mainIntent=new Intent(activity, InvoiceSubmitActivity.class);
			// The price is passed as a plain string. For example, orders of 30.50 and 20 give
			// "50.5".
			mainIntent.putExtra("price", tocalMoney.stripTrailingZeros().toPlainString());
			mainIntent.putStringArrayListExtra("stringList", stringList);
			activity.startActivity(mainIntent);
		}
	}
  
    public void onResume() {   
        super.onResume();  
        
        // The fetch sits in onResume instead of onCreate so the list refreshes each time this
        // screen comes back to the front.
        request();
    }  
  
     
    public void onPause() {   
        super.onPause();          
    }  
      
}
