/*
 * Shows one order fetched by id and, while it is unpaid and open, lets the user pay with WeChat or
 * Alipay or cancel it. onCreate reads the id and the backToTopOperate flag and sets isNeedRequest,
 * so onResume calls request(). Its response handler fills the views and stores orders, which the
 * pay buttons, cancel dialog, payment callbacks and countdown all read. Each onResume restarts a
 * one-second Timer that posts message 1 to handler, which counts the order's remaining seconds
 * down on the main thread; onPause cancels the timer. activityBack decides where back and a
 * successful cancel lead.
 */
package com.evtelin.yotaapp.activity.center.orders;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.orders.AutoBuySettingActivity;
import com.evtelin.yotaapp.activity.orders.OrderBuySucessTipsActivity;
import com.evtelin.yotaapp.bean.Orders;
import com.evtelin.yotaapp.bean.OrdersProducts;
import com.evtelin.yotaapp.pay.AlipayOrWeixinPayInterface;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;
import com.evtelin.yotaapp.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdersActivity extends BaseActivity implements AlipayOrWeixinPayInterface{
	/**
	 * Becomes -1 when the starting intent carries no "id" extra.
	 */
	Long id=null;
	Orders orders=null;
	/**
	 * Set in onCreate and PaySucessCall and cleared only when a response arrives, so a resume
	 * before any answer requests again.
	 */
	boolean isNeedRequest=false;
	/**
	 * When true, back and cancel open AutoBuySettingActivity instead of finishing this screen.
	 */
	boolean backToTopOperate;
	Timer timer = null;
	TimerTask task = null;
	/**
	 * Created on the main thread in onCreate; the Timer thread only posts messages to it, so the
	 * views are changed on the main thread.
	 */
	Handler handler = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_detailed); 
		setBackShow(true);
		setTitle("订单明细");
		id=getIntent().getLongExtra("id", -1);
		backToTopOperate=getIntent().getBooleanExtra("backToTopOperate", false);
		isNeedRequest=true;
		handler = new Handler(){
		        public void handleMessage(Message msg) {
		            switch (msg.what) {
		            case 1:
		            	// Ticks only after the order has loaded and only while it is unpaid and open; each
		            	// tick removes one second, for example 125 shows as "2分5秒".
		            	if(orders!=null && orders.getPay()==0 && orders.getIsClose()==0){
		            		orders.setSecond(orders.getSecond()-1);
		            		((TextView)activity.findViewById(R.id.orderNo)).setText("请完成支付，订单将在"+orders.getSecond()/60+"分"+orders.getSecond()%60+"秒后自动取消");
		            		((TextView)activity.findViewById(R.id.orderNo)).setTextColor(Color.parseColor("#FB4B46"));
		            		// The screen closes when the countdown reaches zero.
		            		if(orders.getSecond()<=0){
		            			activity.finish();
		            		}
		        		}	
		                break;
		            }
		            super.handleMessage(msg);
		        }
	    };
		setBackClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The toolbar back button takes the same route as the hardware back key.
				activityBack();
			}
		});
	}
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// The key still goes to super afterwards, so the default back handling also runs.
        	activityBack();
        }
        return super.onKeyDown(keyCode, event);
    }
    private void activityBack(){
    	if(backToTopOperate){
    		Intent mainIntent=new Intent(activity,AutoBuySettingActivity.class);
	 		activity.startActivity(mainIntent);
    	}else{
    		activity.finish();
    	}
    }
	private void request(){
		Map<String,Object>param=new HashMap<String, Object>();
		// The id is sent as a string, for example "-1" when no id was passed.
		param.put("id", id+"");
		AppUtil.postRequest(AppUtil.cmd.order.name(),param,activity, new Handler(){
     	  public void handleMessage(Message msg) {
     		try {
     			// Cleared before parsing, so a response that fails to parse is not fetched again
     			// on resume.
     			isNeedRequest=false;
     			JSONObject jsonObject=new JSONObject((String)msg.obj);
     			JSONObject body=jsonObject.getJSONObject("body");
     			orders=Orders.jsonTransformNSDictionary(body.optJSONObject("orders"));
     			// If no order is built from the response, the screen is left unchanged.
     			if(orders!=null){
     				((TextView)activity.findViewById(R.id.orderNo)).setText("订单号:"+orders.getOrderNo()); 
     				((TextView)activity.findViewById(R.id.orderNo)).setTextColor(Color.parseColor("#808080"));
     				// For an unpaid, open order the order number is replaced by the countdown, in
     				// the same format the timer handler uses.
     				if(orders.getPay()==0&&orders.getIsClose()==0){
     					((TextView)activity.findViewById(R.id.orderNo)).setText("请完成支付，订单将在"+orders.getSecond()/60+"分"+orders.getSecond()%60+"秒后自动取消");
     					((TextView)activity.findViewById(R.id.orderNo)).setTextColor(Color.parseColor("#FB4B46"));
     				}
     				// Hidden by default and shown only for an unpaid, open order.
     				activity.findViewById(R.id.cannel).setVisibility(View.GONE);
     				if(orders.getPay()==0&&orders.getIsClose()==0){
     					activity.findViewById(R.id.cannel).setVisibility(View.VISIBLE);
     					activity.findViewById(R.id.cannel).setOnClickListener(new View.OnClickListener(){
     						@Override
     						public void onClick(View arg0) {
     							cannel(orders);
     						}
     					});
     				}
     				((TextView)activity.findViewById(R.id.address)).setText(orders.getAddress());
     				if(orders.getOrdersProductsArray()!=null){
	     				// Rows are appended to productList, which is not cleared here.
	     				for(OrdersProducts ordersProducts:orders.getOrdersProductsArray()){
	     					LinearLayout row=(LinearLayout)LinearLayout.inflate(activity, R.layout.activity_product_block_row, null);
							ImageView productPic=(ImageView)row.findViewById(R.id.productPic);
							FinalBitmapUtil.FinalBitmapCreate(activity).display(productPic,ordersProducts.getPic());
							String mealStyleName="";
							// Meal style codes: 2 is breakfast, 0 is lunch and 1 is dinner; any
							// other value gets no prefix.
							if(ordersProducts.getMealStyle()==2){
								mealStyleName="早餐 ";
							}
							if(ordersProducts.getMealStyle()==0){
								mealStyleName="午餐 ";
							}
							if(ordersProducts.getMealStyle()==1){
								mealStyleName="晚餐 ";
							}
	     					((TextView)row.findViewById(R.id.desc)).setText(mealStyleName+ordersProducts.getName()+"\n x"+ordersProducts.getBalance()+"餐次");
		     				((TextView)row.findViewById(R.id.numbers)).setText("￥"+ordersProducts.getUnitPrice()+"\n x"+ordersProducts.getBalance());
			     			((LinearLayout)activity.findViewById(R.id.productList)).addView(row);
	     				}
     				}
     				// Closed is checked before unpaid, and paid is checked last and overrides
     				// both; for example isClose 1 with pay 1 shows "已支付" (paid).
     				if(orders.getIsClose()==1){
     					((TextView)activity.findViewById(R.id.statesLable)).setText("已关闭");
     				}else if(orders.getPay()==0){
     					((TextView)activity.findViewById(R.id.statesLable)).setText("未支付");
     				}
     				if(orders.getPay()==1){
     					((TextView)activity.findViewById(R.id.statesLable)).setText("已支付");
     				}
     				// Paymethod is compared with the enum ordinal, so the server's codes must
     				// follow the enum's declaration order.
     				if(orders.getPaymethod()==Orders.paymethodEnum.WeiXinPay.ordinal()){
     					((TextView)activity.findViewById(R.id.paymethodLable)).setText("微信支付");
     				}
     				if(orders.getPaymethod()==Orders.paymethodEnum.Alipay.ordinal()){
     					((TextView)activity.findViewById(R.id.paymethodLable)).setText("支付宝支付");
     				}
     				// The payment method rows are hidden while the order is unpaid.
     				if(orders.getPay()==0){
     					activity.findViewById(R.id.payMethodLayout).setVisibility(View.GONE);
     					activity.findViewById(R.id.payMethodLine).setVisibility(View.GONE);
     				}
     				((TextView)activity.findViewById(R.id.userpoint)).setText(orders.getPoint()+"分");
     				((TextView)activity.findViewById(R.id.usemoney)).setText(orders.getUsemoney()+"￥");
     				((TextView)activity.findViewById(R.id.uservoucher)).setText(orders.getVoucherDesc());
     				((TextView)activity.findViewById(R.id.deliveryFeeLable)).setText(orders.getDeliveryFee()+"￥");
     				((TextView)activity.findViewById(R.id.payPrice)).setText(orders.getPrice()+"￥");
     				
     				// The pay area is shown only when the order is open and unpaid, and hidden
     				// when it is paid or closed; any other combination keeps the layout's own
     				// visibility.
     				if(orders.getIsClose()==0&&orders.getPay()==0){
     					activity.findViewById(R.id.payLayout).setVisibility(View.VISIBLE);
     					activity.findViewById(R.id.weixinPay).setVisibility(View.VISIBLE);
     					activity.findViewById(R.id.alipayPay).setVisibility(View.VISIBLE);
     				}
     				if(orders.getPay()==1||orders.getIsClose()==1){
     					activity.findViewById(R.id.payLayout).setVisibility(View.GONE);
     				}
     				
     			}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
     	  }
	   });
	}
    public void weixinPay(View view){
    	// Payment starts only when isFastClick returns false, which guards against double taps.
    	if (!Utils.isFastClick()) {
	    	IWXAPI api=WXAPIFactory.createWXAPI(activity, null);
				// The app id is registered on each tap, before WeChat's install and API support
				// are checked.
				api.registerApp(AppUtil.WEIXIN_APP_ID);
				
				if(!api.isWXAppInstalled()){
					Toast.makeText(this, "没有安装微信", Toast.LENGTH_LONG).show();
				}else if(!api.isWXAppSupportAPI()){
					Toast.makeText(this, "当前版本不支持支付功能", Toast.LENGTH_LONG).show();
				}else{
					// Reads orders, which is null until the first response has been handled.
					WeixinPayCall(orders.getOrderNo());
				}
    	}
    }
    public void alipayPay(View view){
    	if (!Utils.isFastClick()) {
    		AliPayCall(orders.getOrderNo());
    	}
    }
    private void cannel(final Orders orders){
		 // The dialog is shown first, and then its window's content is replaced by the custom
		 // layout.
		 final AlertDialog dlg=new AlertDialog.Builder(activity).create();
		  dlg.show();
		  Window window=dlg.getWindow();
		  window.setContentView(R.layout.activity_alter); 
		  // This R.id.cannel is looked up in the dialog's window, not in the activity's layout.
		  window.findViewById(R.id.cannel).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		  });
		  ((TextView)window.findViewById(R.id.title)).setText("您确定要取消订单吗？");
		  window.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					dlg.dismiss();
					Map<String, Object> param=new HashMap<String,Object>();
					param.put("id", orders.getId()+"");
				// The handler reports success and goes back without inspecting the response.
				AppUtil.postRequest(AppUtil.cmd.ordercannel.name(), param, activity,new Handler(){
				   	      public void handleMessage(Message msg) {
				   	            try{
				   	            	Toast.makeText(activity, "取消订单成功", Toast.LENGTH_LONG).show();
				   	            	activityBack();
				   	            }catch (Exception e) {
				   	                e.printStackTrace();
				   	            }
				   	       }
				   	});
				}
		  });
	 }
	@Override
	public void PaySucessCall() {
		Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
		isNeedRequest=true;
		Intent mainIntent=new Intent(activity,OrderBuySucessTipsActivity.class);
		// The flag is passed on so the tips screen can take the same route back; this screen then
		// finishes.
		mainIntent.putExtra("backToTopOperate", backToTopOperate);
		mainIntent.putExtra("orderNo", orders.getOrderNo());
 		activity.startActivity(mainIntent);
 		activity.finish();
	}
	@Override
	public void PayFailCall() {
		Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG).show(); 
	}
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("ordersView");
        // Fetches on the first resume and after a payment, and again if no response has arrived
        // yet.
        if(isNeedRequest){
        	request();
        }
        // The old timer is cancelled first so that only one countdown ticks.
        if (timer != null) {
        	timer.cancel();
			timer = null;
		}
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer = new Timer();
		// The first tick comes after one second, then every second; ticks before the order loads
		// change nothing.
		timer.schedule(task, 1000, 1000);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("ordersView");
        // Time spent paused is not subtracted, so after resuming the countdown continues from
        // where it stopped.
        if (timer != null) {
        	timer.cancel();
			timer = null;
		}
    }
}
