/*
 * Shows the user's point total and a list of point records fetched from the server. onCreate fills
 * the header total and builds a SimpleAdapter over listData. onResume posts the mePointList
 * request while pointValueList is still null. The response handler stores the parsed records,
 * rebuilds listData through getData and tells the adapter to redraw. getData also switches between
 * the list and the no_data view.
 */
package com.evtelin.yotaapp.activity.center.point;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.PointValue;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PointListActivity extends BaseActivity {

	/**
	 * Rows handed to the adapter, each a map with keys pointDesc and pointValue; getData refills
	 * this same object, so the adapter built in initView keeps seeing current data.
	 */
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	/**
	 * Parsed server records; null until the first response arrives, which onResume uses to decide
	 * whether to request.
	 */
	List<PointValue> pointValueList = null;
	SimpleAdapter adapter;
	ListView listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_point);
		setBackShow(true);
		setTitle("我的积分");
		User user = AppUtil.CurrentUser(activity);
		TextView point = (TextView) findViewById(R.id.point);
		point.setText(user.getPoint() + "");
		initView();
	}

	private void initView() {
		listview = (ListView) this.findViewById(R.id.listView);
		// getData runs here before any response, so the adapter starts on an empty listData and
		// the list stays visible because pointValueList is still null.
		adapter = new SimpleAdapter(
				activity,
				getData(),
				R.layout.activity_point_list_row,
				new String[] { "pointDesc", "pointValue" },
				new int[] { R.id.pointDesc,R.id.pointValue});
			listview.setAdapter(adapter);
	}
	
	private void request() {
		Map<String, Object> param = new HashMap<String, Object>();
		AppUtil.postRequest(AppUtil.cmd.mePointList.name(), param, activity,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							JSONObject jsonObject = new JSONObject(
									(String) msg.obj);
							// Reads body.list from the JSON string in msg.obj; on a JSONException
							// the trace is printed and the old records and rows stay as they were.
							pointValueList = PointValue
									.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
							// The return value is not needed: getData refills listData in place,
							// and notifyDataSetChanged then redraws from that list.
							getData();
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	protected List<Map<String, Object>> getData()
	{
		// Cleared first so repeated calls rebuild the rows instead of appending duplicates.
		listData.clear();
		if(pointValueList!=null) {
			for (PointValue pointValue : pointValueList) {
				Map<String, Object> map = new HashMap<String, Object>();
				int style = pointValue.getStyle();
				// Description text for each point record type
				String _pointDesc = "";
				// Each style is compared with an enum ordinal in separate ifs; a style matching
				// none of them leaves the description empty, invitation rows append getRefName and
				// the invite* rows append getRefId.
				if(style== PointValue.styleEnum.reg.ordinal()){
					_pointDesc = "新用户注册";
				}
				if(style== PointValue.styleEnum.invitation.ordinal()){
					_pointDesc = "邀请用户-"+pointValue.getRefName();
				}
				if(style== PointValue.styleEnum.firstOneOrderSendPoints.ordinal()){
					_pointDesc = "首次下单次订单送积分";
				}
				if(style== PointValue.styleEnum.firstWeekOrderSendPoints.ordinal()){
					_pointDesc = "首次下周订单送积分";
				}
				if(style== PointValue.styleEnum.firstMonthOrderSendPoints.ordinal()){
					_pointDesc = "首次下月订单送积分";
				}

				if(style== PointValue.styleEnum.moreOneOrderSendPoints.ordinal()){
					_pointDesc = "复购下单次订单送积分";
				}
				if(style== PointValue.styleEnum.moreWeekOrderSendPoints.ordinal()){
					_pointDesc = "复购下周订单送积分";
				}
				if(style== PointValue.styleEnum.moreMonthOrderSendPoints.ordinal()){
					_pointDesc = "复购下月订单送积分";
				}

				if (style == PointValue.styleEnum.invitefirstOneOrderSendPoints
						.ordinal()) {
					_pointDesc = "推荐用户-" + pointValue.getRefId()
							+ "  首次下单次订单送积分";
				}
				if (style == PointValue.styleEnum.invitefirstWeekOrderSendPoints
						.ordinal()) {
					_pointDesc = "推荐用户-" + pointValue.getRefId()
							+ "  首次下周订单送积分";
				}
				if (style == PointValue.styleEnum.invitefirstMonthOrderSendPoints
						.ordinal()) {
					_pointDesc = "推荐用户-" + pointValue.getRefId()
							+ "  首次下月订单送积分";
				}

				if (style == PointValue.styleEnum.invitemoreOneOrderSendPoints
						.ordinal()) {
					_pointDesc = "推荐用户-" + pointValue.getRefId()
							+ "  复购下单次订单送积分";
				}
				if (style == PointValue.styleEnum.invitemoreWeekOrderSendPoints
						.ordinal()) {
					_pointDesc = "推荐用户-" + pointValue.getRefId()
							+ "  复购下周订单送积分";
				}
				if (style == PointValue.styleEnum.invitemoreMonthOrderSendPoints
						.ordinal()) {
					_pointDesc = "推荐用户-" + pointValue.getRefId()
							+ "  复购下月订单送积分";
				}
				if(style== PointValue.styleEnum.OrdersSubmit.ordinal()){
					_pointDesc = "下订单消费积分";
				}
				if(style== PointValue.styleEnum.OrdersCannel.ordinal()){
					_pointDesc = "订单取消返还积分";
				}
				if(style== PointValue.styleEnum.reward.ordinal()){
					_pointDesc = "奖励积分";
				}
				if(style== PointValue.styleEnum.singReward.ordinal()){
					_pointDesc = "签到奖励积分";
				}
				map.put("pointDesc", _pointDesc);
				// Non-negative values get a leading plus: 10 becomes "+10分", 0 becomes "+0分", and
				// -5 stays "-5分".
				map.put("pointValue", pointValue.getValue() >= 0 ? "+" + pointValue.getValue() + "分": pointValue.getValue() + "分");
				listData.add(map);
			}
		}
		// The no_data view shows only for a received but empty list; while pointValueList is null
		// the list view stays visible.
		if(pointValueList!=null&&pointValueList.isEmpty()) {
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
		// Once records have been stored, returning to this screen reuses them instead of
		// requesting again.
		if(pointValueList==null) {
			request();
		}
		// Umeng analytics session and page tracking; the page name pointList is ended under the
		// same name in onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("pointList");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("pointList");
	}
}
