/*
 * Shows a list of experts loaded from the server. onResume sends the request only while expertList
 * is still null. The response handler parses the reply into expertList, getData refills listData
 * from it, and notifyDataSetChanged redraws the rows. The SimpleAdapter is built once around
 * listData, so getData must change that same list in place rather than return a new one. Rows bind
 * four text fields by key, getView adds the avatar and banner images by reading expertList at the
 * same position, and tapping a row opens a web page for that expert's id.
 */
package com.evtelin.yotaapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.FragmentBaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.bean.Expert;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertFragmentActivity extends FragmentBaseActivity {

	ListView listview;
	/**
	 * Null until the first response is parsed; onResume uses that null to decide whether to
	 * request.
	 */
	List<Expert> expertList;
	SimpleAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_common_list, container, false);
		onCreateViewFragment(this,view);
		this.setTitle("Yota 达人");
		
		this.setBackShow(false);

		initView();
		return view;
	};

	private void initView() {
		listview = (ListView) view.findViewById(R.id.listView);

		// getData runs here before any response, so the adapter starts with an empty listData.
		adapter = new SimpleAdapter(activity, getData(),
				R.layout.activity_expert_row, new String[] { "expertName",
						"summary", "tocalPointNumbers", "tocalRemarkNumbers" },
				new int[] { R.id.expertName, R.id.summary,
						R.id.tocalPointNumbers, R.id.tocalRemarkNumbers }) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Looked up by position in expertList, which matches listData because getData
				// builds exactly one map per expert, in the same order.
				Expert expert = expertList.get(position);
				View row = super.getView(position, convertView, parent);
				ImageView expertPic = (ImageView) row
						.findViewById(R.id.expertPic);
				FinalBitmapUtil
						.FinalBitmapLoadingRoundCorner(activity, expertPic, expert.getHeader());

				ImageView bannelImage = (ImageView) row
						.findViewById(R.id.bannel);
				// 设置图片的大小
				DisplayMetrics metric = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay()
						.getMetrics(metric);
				ViewGroup.LayoutParams params = bannelImage
						.getLayoutParams();
				// Banner height is a fixed fraction of the screen width minus 60dp, plus 30dp, so
				// the banner scales with the device width.
				params.height = (int) (0.4346153846153846
						* (metric.widthPixels - AppUtil.dip2px(activity, 60.0F)))
						+ AppUtil.dip2px(activity, 30.0F);
				bannelImage.setLayoutParams(params);
				// Only the first plan's header image is shown, and only when the plan list is
				// non-null and non-empty.
				if (expert.getPlanList() != null && expert.getPlanList().size() > 0)
					FinalBitmapUtil.FinalBitmapCreate(activity).display(bannelImage,
							expert.getPlanList().get(0).getHeader());

				return row;
			};
		};

		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.err.println("onItemClick");
				System.err
						.println("listview.setOnItemClickListener.....");
				// The position indexes expertList directly, and the expert id is appended to the
				// detail address with a trailing slash.
				Expert expert = expertList.get(position);
				Intent mainIntent = new Intent(activity, WebActivity.class);
				mainIntent.putExtra("title", "达人详情");
				mainIntent.putExtra("url", "https://api.appsite.example/expert/"
						+ expert.getId() + "/");
				activity.startActivity(mainIntent);
			}
		});

	}

	/**
	 * Backing list shared with the adapter; every getData call clears and refills it in place.
	 */
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	protected List<Map<String, Object>> getData() {
		listData.clear();
		// While expertList is null this returns the cleared, empty list.
		if (expertList != null) {
			for (Expert expert : expertList) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("expertName", expert.getName());
				map.put("summary", expert.getSummary());
				map.put("tocalPointNumbers", expert.getTocalPointNumbers());
				map.put("tocalRemarkNumbers", expert.getTocalRemarkNumbers());
				listData.add(map);
			}

		}

		return listData;
	}

	// 请求
	private void request() {
		Map<String, Object> params = new HashMap<String, Object>();
		
		// The handler is created on the calling thread, so handleMessage runs there, and msg.obj
		// is read as the response body string.
		AppUtil.postRequest(AppUtil.cmd.expertIndex.name(), params, activity, new Handler(){
            public void handleMessage(Message msg) {
                try {
                    JSONObject json = new JSONObject((String) msg.obj);
                    // Whatever jsonTransform builds from the list array is stored; getData then
                    // refills listData and the adapter is notified.
                    expertList = Expert.jsonTransform(json.getJSONObject("body").optJSONArray("list"));
                    getData();
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            };

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests only while nothing has loaded, so returning to the page does not fetch again.
		if(expertList==null){
			request();
		}
		// Starts page timing, which the matching call in onPause ends.
		MobclickAgent.onPageStart("expertIndex");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("expertIndex");
	}
}
