/*
 * Shows the user's activity reservations as a list and lets a pending one be cancelled. onResume
 * fetches the list once with the activityList command and parses the reply into signList. getData
 * then rebuilds listData from signList, and the adapter is told to refresh. getView adds a cancel
 * button to rows whose state matches the noConfirm ordinal. Confirming the dialog posts
 * activityClose, and a reply whose what is 1 drops that reservation locally and refreshes the
 * list.
 */
package com.evtelin.yotaapp.activity.center.activitycourse;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.Sign;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCourseListActivity extends BaseActivity {

	SimpleAdapter adapter;

	ListView listview;

	/**
	 * Handed to the adapter once; getData clears and refills this same instance, so
	 * notifyDataSetChanged is enough to show new rows.
	 */
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	/**
	 * Null until the first reply is parsed; onResume relies on that to request only once.
	 */
	List<Sign> signList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		setBackShow(true);
		setTitle("活动预约");
		initView();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listView);
		// listview must be looked up before this line, because getData, called here to seed the
		// adapter, toggles listview's visibility.
		adapter = new SimpleAdapter(activity, getData(),
				R.layout.activity_activitycourse_row, new String[] {
						"activityNo", "activityDesc", "activityPrice",
						"activityCheckStates" }, new int[] { R.id.activityNo,
						R.id.activityDesc, R.id.activityPrice,
						R.id.activityCheckStates }) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// Rows can be recycled through convertView, so the button is hidden first;
				// otherwise a button shown for an earlier pending row would stay on this one.
				v.findViewById(R.id.cannel).setVisibility(View.GONE);
				// The index lookup works because listData is built from signList in the same
				// order.
				final Sign sign = signList.get(position);
				if (sign.getState() == Sign.stateEnum.noConfirm.ordinal()) {
					v.findViewById(R.id.cannel)
							.setVisibility(View.VISIBLE);
					v.findViewById(R.id.cannel).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							closeActivity(sign);
						}
					});
				}
                return v;  
			}};
		listview.setAdapter(adapter);
	}
	
	private void closeActivity( final Sign sign) {
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		// The dialog is shown first and its window then gets the custom layout, so the title and
		// both buttons are looked up in that layout.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.activity_alter);
		window.findViewById(R.id.cannel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
		((TextView) window.findViewById(R.id.title)).setText("您确定要取消预约吗？");
		window.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
						Map<String, Object> param = new HashMap<String, Object>();
						// The id is sent as a string, e.g. id 42 becomes "42".
						param.put("id", "" + sign.getId());

						AppUtil.postRequest(AppUtil.cmd.activityClose.name(),
								param, activity, new Handler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
										// Only a reply with what equal to 1 removes the item; any
										// other value leaves the list unchanged.
										case 1:
											signList.remove(sign);
											getData();
											adapter.notifyDataSetChanged();
											break;
										}
									}
								});
					}
				});
	}

	private void request() {
		Map<String, Object> param = new HashMap<String, Object>();
		AppUtil.postRequest(AppUtil.cmd.activityList.name(), param, activity,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// On a parse failure the catch only logs, and signList keeps its previous
						// value.
						try {
							JSONObject jsonObject = new JSONObject((String) msg.obj);
							signList = Sign.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
							getData();
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	protected List<Map<String, Object>> getData() {
		// 清空
		listData.clear();
		// 生成数据
		if (signList != null) {
			for (Sign sign : signList) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("activityNo", "预约号：" + sign.getOrderNo());
				map.put("activityPrice", "金额：￥" + sign.getPrice());
				StringBuffer desc = new StringBuffer();
				// Four lines joined by \r\n; the last one runs contact name, phone and head count
				// together with only their labels between them.
				desc.append(sign.getActivityName() + "\r\n")
				.append("时间："+sign.getTime() + "\r\n")
				.append("地址：" + sign.getAddress() + "\r\n")
				.append("预约人：" + sign.getContactUserName()+"手机号："+sign.getContactPhone() +"参加人数："+sign.getSignNumbers());
				map.put("activityDesc", desc.toString());
				// States 1, 2 and 3 get pending, confirmed and rejected labels; any other value,
				// e.g. 0, shows an empty status.
				String stateText = "";
				if(sign.getState()==1) stateText = "待审核";
				if(sign.getState()==2) stateText = "已确认";
				if(sign.getState()==3) stateText = "被拒绝";
				map.put("activityCheckStates", stateText);
				listData.add(map);
			}
		}
		// A loaded but empty list swaps in the no_data view; null (not yet loaded) still shows the
		// list, which is then empty.
		if(signList != null &&signList.isEmpty()) {
			listview.setVisibility(View.GONE);
			activity.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
		}else{
			listview.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.no_data).setVisibility(View.GONE);
		}
			
		return listData;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches only when nothing is loaded, so returning to this screen keeps the local list,
		// including cancellations made here.
		if (signList == null)
			request();
	}
}
