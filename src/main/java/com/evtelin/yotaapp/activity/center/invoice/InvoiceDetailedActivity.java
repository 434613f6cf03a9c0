/*
 * Shows the details of one invoice. onCreate takes the invoice id from the launching intent, and
 * request posts it with the invoiceDetailed command. The reply handler parses body.invoice into
 * the invoice field and only then calls initView. initView fills the contact, company and price
 * text, uses styleClick to set the personal/company checkboxes, and appends one read-only row per
 * order under detailedList.
 */
package com.evtelin.yotaapp.activity.center.invoice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.Invoice;
import com.evtelin.yotaapp.bean.InvoiceOrders;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceDetailedActivity extends BaseActivity {
	private Invoice invoice;
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_me_invoice_detailed);
        
        setBackShow(true);  
        
		setTitle("明细");

		// The "id" extra is the one InvoiceHistoryListActivity puts on the intent when a history
		// row is tapped.
		request(getIntent().getStringExtra("id"));
		
    }
    
    private void request(String id){
    	Map<String, Object> param = new HashMap<String, Object>(); 
    	param.put("id", id);
    	
    	// The anonymous Handler is built here, on the thread running onCreate, so the reply work
    	// in handleMessage also runs on that thread and may touch views.
    	AppUtil.postRequest(AppUtil.cmd.invoiceDetailed.name(), param, activity, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					String receivedData = (String) msg.obj; 
					JSONObject jsonObject = new JSONObject(receivedData);
					// If the reply has no "body" object, getJSONObject throws JSONException. The
					// catch below only prints it, so the screen stays unfilled.
					invoice=Invoice.jsonTransformDic(jsonObject.getJSONObject("body").optJSONObject("invoice"));

					// Views are filled only after the reply is parsed, because before that the
					// invoice field is still null and initView would do nothing.
					initView();
				} catch (JSONException e) {
					e.printStackTrace(); 
				}
			}
		});
    }
    
    private void initView(){
    	if(invoice!=null){
    		
    		// The style must be a numeric string. For example, "0" selects the personal layout in
    		// styleClick, and "1" selects the company layout.
    		int style=Integer.parseInt(invoice.getStyle());
    		((TextView)activity.findViewById(R.id.userName)).setText(invoice.getUserName());
    		((TextView)activity.findViewById(R.id.userPhone)).setText(invoice.getUserPhone());
    		((TextView)activity.findViewById(R.id.userAddress)).setText(invoice.getUserAddress());
    		((TextView)activity.findViewById(R.id.companyName)).setText(invoice.getCompanyName());
    		((TextView)activity.findViewById(R.id.companyTax)).setText(invoice.getCompanyTax());
    		((TextView)activity.findViewById(R.id.price)).setText(invoice.getPrice()+"元");
    		styleClick(style);
    		
    		if(invoice.getList()!=null){
    			
    			LinearLayout detailedList=(LinearLayout)activity.findViewById(R.id.detailedList);
    			for (InvoiceOrders invoiceOrders : invoice.getList()) {
    				// Each order reuses the row layout of the order-selection list. The selection
    				// icon is hidden because this screen only displays the orders.
    				LinearLayout convertView=(LinearLayout)LinearLayout.inflate(activity, R.layout.activity_me_invoice_list_row, null);
        			convertView.findViewById(R.id.icon).setVisibility(View.GONE);
        			((TextView) convertView.findViewById(R.id.orderNo)).setText("订单号："+invoiceOrders.getOrderNo());
    				((TextView) convertView.findViewById(R.id.createTime)).setText("下单日期："+invoiceOrders.getCreateTime());
    				((TextView) convertView.findViewById(R.id.style)).setText("类型："+invoiceOrders.getStyleDesc());
    				((TextView) convertView.findViewById(R.id.money)).setText("金额："+invoiceOrders.getPrice()+"元");
    				detailedList.addView(convertView);
				}
    		}
    	}
    }

	private void styleClick(int style) {
		// Style 0 checks the personal box and hides the company fields. Any other value checks the
		// company box and shows companyLayout, whose name and tax number were already set above.
		if(style==0){//个人
    		((ImageView) activity.findViewById(R.id.personalImageView)).setImageResource(R.drawable.checkboxon);
    		((ImageView) activity.findViewById(R.id.companyImageView)).setImageResource(R.drawable.checkbox);
    		activity.findViewById(R.id.companyLayout).setVisibility(View.GONE);
   			
		}else{
    		((ImageView) activity.findViewById(R.id.personalImageView)).setImageResource(R.drawable.checkbox);
			((ImageView) activity.findViewById(R.id.companyImageView)).setImageResource(R.drawable.checkboxon);
			activity.findViewById(R.id.companyLayout).setVisibility(View.VISIBLE);
		}
	}
  
    public void onResume() {   
        super.onResume();  
    }  
  
     
    public void onPause() {   
        super.onPause();          
    }  
      
}
