/*
 * Fetches the system notifications from the server and shows them as a list of rows with a title,
 * content, banner image and an optional group time. onCreate sends the request and then builds the
 * adapter in initView, and the response handler uses that adapter. When the response arrives,
 * notificationList is replaced and getData refills listData in place with one empty map per
 * notification. The overridden getView ignores those maps and reads the notification at the same
 * position. Rows whose link is long enough open WebActivity with that URL.
 */
package com.evtelin.yotaapp.activity.center.notification;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.bean.Notification;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		setBackShow(true);
		setTitle("系统消息");
		request();
		initView();
	}
	
	private void initView() {
		
		listview = (ListView) findViewById(R.id.listView);

		// The empty from/to arrays mean SimpleAdapter binds nothing itself; listData only fixes
		// the row count, and getView fills every field.
		adapter = new SimpleAdapter(activity, getData() , R.layout.activity_noticetion_list_row , new String[] { } , new int[] {  } ) {
			public View getView(final int position, View convertView, ViewGroup parent) {
				// The position indexes notificationList directly, which holds because getData adds
				// exactly one map per notification in the same order.
				final Notification notification = notificationList.get(position); 
				// A fresh row is inflated on every call and convertView is ignored, so no state
				// carries over between rows.
				View view = LinearLayout.inflate(activity, R.layout.activity_noticetion_list_row, null);
				
				TextView groupTime = (TextView) view.findViewById(R.id.groupTime);
				groupTime.setVisibility(View.GONE);
				
				TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(notification.getTitle());
				
				TextView content = (TextView) view.findViewById(R.id.content);
				content.setText(notification.getContent());
				
				ImageView bannel = (ImageView) view.findViewById(R.id.bannel);
				FinalBitmapUtil.FinalBitmapCreate(activity).display(bannel, notification.getBannel());
				AppUtil.LayoutParams(activity, bannel, bannel.getLayoutParams(), 140.0f, 320.0f);
				
				if (notification.getGroupTime() != null) {
					groupTime.setVisibility(View.VISIBLE);
					groupTime.setText(notification.getGroupTime());
				}
				final String link =notification.getLink();
				// Only links longer than 10 characters make the row clickable; a null link or, for
				// example, a 10-character one leaves the row without a listener.
				if (link != null && link.length() > 10) {
					view.setOnClickListener(new View.OnClickListener() { public void onClick(View arg0) { 
						Intent mainIntent = new Intent(activity, WebActivity.class);
						mainIntent.putExtra("title", "");
						mainIntent.putExtra("url", link);
						activity.startActivity(mainIntent);
					}});
				}
				return view;
			}
		};
		listview.setAdapter(adapter);
		
	}
	
	private void request() {
		Map<String, Object> param = new HashMap<String, Object>();
		// The reply is read from body.list; a JSONException is printed and the previous list and
		// rows stay as they were.
		AppUtil.postRequest(AppUtil.cmd.notificationList.name(), param, activity, new Handler() { public void handleMessage(Message msg) { try {
			JSONObject jsonObject = new JSONObject((String)msg.obj);
			JSONArray data = jsonObject.getJSONObject("body").optJSONArray("list");
			notificationList = Notification.jsonTransform(data);
			// getData refills the same listData instance the adapter already holds, so
			// notifyDataSetChanged sees the new row count.
			getData();
			adapter.notifyDataSetChanged();
		}catch (JSONException e) { e.printStackTrace(); }}});
	}
	
	/**
	 * Owned by the adapter once initView runs, so it must be cleared and refilled, never replaced.
	 */
	List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();

	SimpleAdapter adapter;
	
	ListView listview;
	
	List<Notification> notificationList = null;
	
	protected List<Map<String, Object>> getData() {
		listData.clear();
		if (notificationList != null) {
			for (Notification notification : notificationList) {
				Map<String, Object> map = new HashMap<String, Object>();
				listData.add(map);
			}
		}
		return listData;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page start here is paired with the page end in onPause under the same name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("noticeList");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("noticeList");
	}

}
