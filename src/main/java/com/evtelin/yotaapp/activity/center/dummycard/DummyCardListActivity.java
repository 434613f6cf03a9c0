/*
 * Lists the user's electronic gift cards from the server and lets an unused card be shared to
 * WeChat. request runs on every resume, and its handler stores the cards in dummyCardList. getData
 * copies money, name and description into the adapter's row list, and the custom getView reads
 * each card's state at the same position to choose the status label. Tapping send stores the card
 * in currentDummyCard before calling weixinShareCall. weixinFriendCircleShare later reads that
 * field to build the web-page message, with a thumbnail fetched on a worker thread.
 */
package com.evtelin.yotaapp.activity.center.dummycard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.WeixinShareBaseActivity;
import com.evtelin.yotaapp.bean.DummyCard;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 电子心意卡列表
 */
public class DummyCardListActivity extends WeixinShareBaseActivity {
	SimpleAdapter adapter;
        ListView listview;
	List<Map<String, Object>> listData= new ArrayList<Map<String,Object>>();
        /**
         * Stays null until the first response. No rows exist until then, because getData adds
         * nothing while it is null.
         */
        List<DummyCard> dummyCardList = null;
        /**
         * Set by the send click and read by weixinFriendCircleShare. It must hold a card before a
         * share is built.
         */
        DummyCard currentDummyCard;
        
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		setBackShow(true);
		setTitle("电子心意卡");
                initView();
                
	}
       
        private void initView(){
            	 listview = (ListView)	findViewById(R.id.listView);						 
			          adapter = new SimpleAdapter(activity, getData(), R.layout.activity_dummycard_row, 
								  new String[] {"money", "name","des"}, new int[] { R.id.money, R.id.name,R.id.des}){
				public View getView(int position, View convertView, ViewGroup parent) {
					View view =super.getView(position, convertView, parent);
					// Indexes dummyCardList by the row position. This is valid because getData
					// builds rows one per card in list order.
					final DummyCard dummyCard =dummyCardList.get(position);
					// The icon and click listener are reset on each call because convertView may
					// be a recycled row. Otherwise a used or expired card could keep a previous
					// row's send button.
					view.findViewById(R.id.appshareIcon).setVisibility(View.GONE);
					TextView appShareTitle=(TextView)view.findViewById(R.id.appShareTitle);
					view.findViewById(R.id.shareView).setOnClickListener(null);
					// States are compared as enum ordinals, so the server's number must equal the
					// constant's position in stateEnum. Used is checked first, so a used card that
					// is also locked shows "已领用".
					if(dummyCard.getState()==DummyCard.stateEnum.usered.ordinal()){
						appShareTitle.setText("已领用");
						appShareTitle.setTextColor(android.graphics.Color.parseColor("#437414"));
						appShareTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
					}else if(dummyCard.getState()==DummyCard.stateEnum.isExpired.ordinal()||dummyCard.getIsLock()==1){
						appShareTitle.setText("已过期");
						appShareTitle.setTextColor(android.graphics.Color.parseColor("#FC3C40"));
						appShareTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
					}else{
							// Only this branch shows the share icon and attaches a click listener.
							// It also uses a smaller 13sp text size than the 15sp status labels.
							view.findViewById(R.id.appshareIcon).setVisibility(View.VISIBLE);
						appShareTitle.setText("送出");
						appShareTitle.setTextColor(android.graphics.Color.parseColor("#000000"));
						appShareTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
					//开启微信分享
						view.findViewById(R.id.shareView).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									 // The final row card is captured, so each row shares its own
									 // card rather than the current position.
									 currentDummyCard =dummyCard;
								      weixinShareCall();
								}				
							});
					}

					return view;
				}
			};
			          listview.setAdapter(adapter);
			         
        }
        
	

        private void request() {
                Map<String, Object> param = new HashMap<String, Object>();
                AppUtil.postRequest(AppUtil.cmd.dummyCardList.name(), param, activity,new Handler() {
                        public void handleMessage(Message msg) {
                                try {
                                        JSONObject jsonObject = new JSONObject((String)msg.obj);
                                        // A missing "body" throws here. The catch does not redraw,
                                        // so the previous cards and rows stay as they were.
                                        dummyCardList =DummyCard.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
                                        getData();
                                        adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                }
                        };
                });
        }

        

	/**
	 * 心意卡列表数据
	 * @return
	 */
	protected List<Map<String, Object>> getData() {
		// Refilled in place because the adapter holds this list object.
		listData.clear();
	         
		if(dummyCardList !=null){
			for (DummyCard dummyCard : dummyCardList) {
				Map<String, Object>  map =new HashMap<String, Object>();
                                map.put("money", dummyCard.getMoney());
                                map.put("name", dummyCard.getName());
                                map.put("des", dummyCard.getDes());
				listData.add(map);
			}
		}       
		
		
		  
		return listData;
	}
	
	
	 
	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, so card states shown after returning from a share are
		// current.
		request();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("dummyCardList"); //统计页面
		
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("dummyCardList"); 
	}
	
	
	@Override
	public void weixinFriendCircleShare(final int scene) {
		// Nothing happens when Utils.isFastClick returns true.
		if(!Utils.isFastClick()){
			final IWXAPI api = WXAPIFactory.createWXAPI(activity, AppUtil.WEIXIN_APP_ID, true);
			// The app id is registered before the install check and before the send, which need a
			// registered API object.
			api.registerApp(AppUtil.WEIXIN_APP_ID);
			if(!api.isWXAppInstalled()){
				Toast.makeText(this, "没有安装微信", Toast.LENGTH_LONG).show();
			}else {
				// The no-argument Handler binds to the looper of the thread calling this method.
				// The message is therefore built and sent there, not on the download thread.
				final Handler handler = new Handler(){
					public void handleMessage(Message msg) {
						 WXMediaMessage wxMsg = new WXMediaMessage();
						 // Reads currentDummyCard when the thumbnail arrives, not when the share
						 // was started.
						 wxMsg.title=currentDummyCard.getName();
						 wxMsg.description=currentDummyCard.getDes();
						 WXWebpageObject webPage = new WXWebpageObject();
						 webPage.webpageUrl = currentDummyCard.getShareUrl();
						 wxMsg.mediaObject = webPage;

						 wxMsg.setThumbImage((Bitmap)msg.obj);

						 SendMessageToWX.Req req = new SendMessageToWX.Req();
						 // scene is passed through unchanged from the caller.
						 req.scene = scene;
						 req.message = wxMsg;
						 api.sendReq(req);
					};
				};
				// AppUtil.getbitmap runs on a new thread, and its result reaches the handler
				// through msg.obj.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = AppUtil.getbitmap(currentDummyCard.getShareThumbImage());
						Message msg = new Message();
						msg.obj = bitmap;
						handler.sendMessage(msg);
					}
				}).start();
			}
		}
	}
	
}
