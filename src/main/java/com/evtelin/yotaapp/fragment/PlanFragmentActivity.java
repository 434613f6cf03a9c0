/*
 * Shows a list of plans under a fixed banner image and opens a plan's detail page in WebActivity
 * when a row is tapped. onResume drives the flow: while planList is still null it builds the list
 * view and adapter through initView, then calls request. The request's Handler parses the response
 * body's list into planList, refills listData through getData and tells the adapter to redraw. The
 * adapter is built on listData itself, so getData refills that same list in place instead of
 * replacing it. onResume and onPause make paired page start and end analytics calls.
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
import com.evtelin.yotaapp.bean.Plan;
import com.evtelin.yotaapp.bean.PlanTag;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanFragmentActivity extends FragmentBaseActivity {

	ListView listview;
	SimpleAdapter adapter;
	List<Plan> planList;
	/**
	 * Row maps the adapter reads from; getData clears and refills this one instance, which keeps
	 * the adapter's rows current.
	 */
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_plan_list, container, false);
		this.onCreateViewFragment(this, view);
		this.setTitle("Yota 精选");
		this.setBackShow(false);
		
		return view;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initView() {
		// Runs only once: after the first call listview is set, so later calls, such as a retry
		// from onResume after a failed parse, return before adding a second header.
		if (this.listview != null) {
			return;
		}
		
		this.listview = (ListView) this.view.findViewById(R.id.listView);
		//banner
		ImageView bannelImage = new ImageView(this.activity);
		bannelImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	DisplayMetrics metric = new DisplayMetrics();
    	this.activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
       
        ViewGroup.LayoutParams layoutParams = bannelImage.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Banner height keeps a 222:640 ratio to screen width; for example, 1080 px wide gives
		// (int)(222.0/640*1080) = 374 px.
		layoutParams.height = (int) (222.0 / 640 * metric.widthPixels);
		bannelImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bannelImage.setLayoutParams(layoutParams);
		
		// Added as a non-selectable header, so list positions are one higher than planList
		// indexes; the click handler subtracts it.
		this.listview.addHeaderView(bannelImage, null, false);
		
		FinalBitmapUtil.FinalBitmapCreate(this.activity).display(bannelImage, "https://weixin.yotafood.com/mobile/bannel.png");
		//listview
		this.adapter = new SimpleAdapter(this.activity, getData(), R.layout.activity_plan_row
				, new String[]{"expertPic", "expertName", "planTags", "planBannel", "title", "wordSummary", "pointNumbers", "remarkNumbers"}
				, new int[]{R.id.expertPic, R.id.expertName, R.id.planTags, R.id.planBannel, R.id.title, R.id.wordSummary, R.id.pointNumbers, R.id.remarkNumbers}) {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// SimpleAdapter binds the text fields, and the two images are loaded here.
				// position indexes planList directly because getData builds listData in the same
				// order.
				View view = super.getView(position, convertView, parent);
				ImageView planBannel = (ImageView) view.findViewById(R.id.planBannel);
            	DisplayMetrics metric = new DisplayMetrics();
            	activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
                
                ViewGroup.LayoutParams layoutParams = planBannel.getLayoutParams();
        		// Keeps a 292:640 ratio to screen width; for example, 1080 px gives 492 px.
        		layoutParams.height = (int) (292.0 / 640 * metric.widthPixels);
        		planBannel.setLayoutParams(layoutParams);
				
            	FinalBitmapUtil.FinalBitmapCreate(activity).display(planBannel, planList.get(position).getHeader());
            	
            	ImageView expertPic = (ImageView) view.findViewById(R.id.expertPic);
            	
            	FinalBitmapUtil.FinalBitmapLoadingRoundCorner(activity, expertPic, planList.get(position).getExpert().getHeader());
            	
				return view;
			}

		};
		
		

		this.listview.setAdapter(this.adapter);
		this.listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// position counts the header, so position - 1 is the row index.
						// SimpleAdapter's getItemId returns that index unchanged, and it then
						// selects the plan.
						Plan plan = planList
								.get((int) adapter
										.getItemId(position - 1));

						Intent mainIntent = new Intent(
								activity,
								WebActivity.class);
						mainIntent.putExtra("title", "方案详情");
						mainIntent.putExtra("url", "https://api.yotafood.com/plan/" + plan.getId() + "/");
						activity.startActivity(mainIntent);
					}
				});
	}
	
	/**
	 * Turns each plan into one row map; while planList is still null this only empties listData.
	 * Tags are joined as "#name " pieces, so tags a and b give "#a #b ". Numeric fields are turned
	 * into strings by concatenation.
	 */
	protected List<Map<String, Object>> getData() {
		this.listData.clear();

		if (this.planList != null) {
			Map<String, Object> map;
			for (Plan plan : this.planList) {
				map = new HashMap<String, Object>();
				map.put("expertName", plan.getExpert().getName());
				StringBuffer planTagsBuffer = new StringBuffer();
				if (plan.getPlanTagList() != null) {
					for (PlanTag tag : plan.getPlanTagList()) {
						planTagsBuffer.append("#").append(tag.getTagName()).append(" ");
					}
				}
				map.put("planTags", planTagsBuffer.toString());
				map.put("title", plan.getTitle());
				map.put("wordSummary", plan.getWordSummary()+"");
				map.put("pointNumbers", plan.getPointNumbers()+"");
				map.put("remarkNumbers", plan.getRemarkNumbers()+"");
				
				this.listData.add(map);
			}
		}
		
		

		return this.listData;
	}

	private void request() {
		// post请求
		Map<String, Object> param = new HashMap<String, Object>();

		AppUtil.postRequest(AppUtil.cmd.planIndex.name(), param, this.activity,
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						// A JSONException leaves planList as it was, so if it is still null the
						// next onResume sends the request again. initView returns early there
						// because listview is already set.
						try {
							JSONObject jsonObjectBody = new JSONObject(
									(String) msg.obj);
							planList = Plan
									.jsonTransform(jsonObjectBody
											.getJSONObject("body").optJSONArray(
													"list"));

							// getData must run before notifyDataSetChanged so the adapter sees the
							// refilled rows. adapter is non-null here because onResume calls
							// initView before request.
							getData();
							adapter
									.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		// planList stays null until a response parses, so list setup and loading happen on the
		// first resume and repeat only until one succeeds.
		if (this.planList == null) {
			this.initView();
			this.request();
		}
		MobclickAgent.onPageStart("recommendIndex");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("recommendIndex");
	}
}
