/*
 * Shows one teacher's profile header above a list of that teacher's content items, and each item
 * opens a web page. onResume calls request. Its response handler fills teacherContentList, teacher
 * and follow, builds the header once, then rebuilds listData through getData and notifies the
 * adapter. The follow button calls requestFollow, which posts a follow or unfollow command and
 * then calls request again, so the button state comes from the server reply rather than a local
 * toggle.
 */
package com.evtelin.yotaapp.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.activity.login.LoginActivity;
import com.evtelin.yotaapp.bean.Teacher;
import com.evtelin.yotaapp.bean.TeacherContent;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherContentListActivity extends BaseActivity {

	SimpleAdapter adapter;

	ListView listview;

	/**
	 * The adapter holds this same list instance, and getData clears and refills it in place, so
	 * notifyDataSetChanged picks up new rows without building a new adapter.
	 */
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	/**
	 * getView indexes this list by row position, so it must match listData in length; getData
	 * builds one map per item to keep the two aligned.
	 */
	List<TeacherContent> teacherContentList = null;

	/**
	 * Inflated only on the first successful response; the null check in request keeps later
	 * refreshes from adding a second header.
	 */
	View activity_teachercontent_header;

	private String id;
	
	private Teacher teacher;
	
	/**
	 * Read with optInt, so a missing field gives 0, which followViewProcess and requestFollow
	 * treat as not followed.
	 */
	private int follow;
	
	/**
	 * Stays null until the header exists, which is why followViewProcess checks it.
	 */
	private TextView followText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		id = this.getIntent().getStringExtra("id");
		setBackShow(true);
		setTitle("YOTA");
		initView();
	}
	
	/**
	 * A value of 1 gives the white background with its label, and any other value gives the yellow
	 * one with the other label; before the header is built the method does nothing.
	 */
	private void followViewProcess(){
		if(followText != null){
			if(follow == 1){
				followText.setBackgroundResource(R.drawable.white_round2);
				followText.setText("已关注");
			}else{
				followText.setBackgroundResource(R.drawable.yellow_round2);
				followText.setText("关注");
			}
		}
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listView);
		// Starts with an empty list because teacherContentList is still null; the four keys bind
		// title, description and the two counts to the row's text views.
		adapter = new SimpleAdapter(activity, getData(),
				R.layout.activity_teachercontent_list_row, new String[] {
						"content_title", "content_desc", "comments", "points" },
				new int[] { R.id.content_title, R.id.content_desc,
						R.id.comments, R.id.points }) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Once a header is added, ListView wraps this adapter, so position here already
				// excludes the header and indexes teacherContentList directly.
				View _view = super.getView(position, convertView, parent);
				final TeacherContent teacherContent = teacherContentList
						.get(position);
				
				// Rows are recycled, so the play icon is hidden first and shown only when the
				// trimmed video string is longer than six characters.
				ImageView palyImageView = (ImageView)_view.findViewById(R.id.paly);
				palyImageView.setVisibility(View.GONE);
				if(teacherContent.getVideo() != null && teacherContent.getVideo().trim().length() > 6){
					palyImageView.setVisibility(View.VISIBLE);
				}
				ImageView bannelImageView = (ImageView)_view.findViewById(R.id.bannelImageView);
				ViewGroup.LayoutParams layoutParams = bannelImageView.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT ; 
				DisplayMetrics metric = new DisplayMetrics();
		        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
				// Height follows screen width: a 1080 px wide screen gives
				// (int)(1080*0.5013333333333333) = 541 px.
				layoutParams.height =(int) (metric.widthPixels*0.5013333333333333); 
				bannelImageView.setLayoutParams(layoutParams);
				FinalBitmapUtil.FinalBitmapCreate(activity).display(bannelImageView, teacherContent.getBannel());
				_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent mainIntent = new Intent(activity,
								WebActivity.class);
						mainIntent.putExtra("title",""); 
						mainIntent.putExtra("url",  "https://api.app.example/teacherContent/"+teacherContent.getId()+"/");
						activity.startActivity(mainIntent);
					}
				});
				return _view;
			}
		};
		listview.setAdapter(adapter);
	}

	/**
	 * With no current user it opens login and sends nothing.
	 */
	private void requestFollow() {
		User user = AppUtil.CurrentUser(activity);
		if (user == null) {
			Intent mainIntent = new Intent(activity, LoginActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(mainIntent);
		} else {
			if(follow == 0){
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("id", id);
				AppUtil.postRequest(AppUtil.cmd.follow.name(), param, activity, new Handler() {
	
					@Override
					public void handleMessage(Message msg) {
						// The reply is ignored; reloading fetches the new follow value and redraws
						// the button.
						request();
					}
				});
			}else{
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("id", id);
				AppUtil.postRequest(AppUtil.cmd.followCannel.name(), param, activity, new Handler() {
	
					@Override
					public void handleMessage(Message msg) {
						request();
					}
				});
			}
		}
	}

	private void request() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		AppUtil.postRequest(AppUtil.cmd.teacherContentList.name(), param, activity,
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						try {
							JSONObject jsonObject = new JSONObject(
									(String) msg.obj);
							// getJSONObject throws JSONException when body is missing, which skips
							// every update below and leaves the previous data on screen.
							teacherContentList = TeacherContent
									.jsonTransform(jsonObject
											.getJSONObject("body")
											.optJSONArray("list"));
							
							teacher =  Teacher.jsonTransform(jsonObject
									.getJSONObject("body")
									.optJSONObject("teacher"));
							follow = jsonObject
									.getJSONObject("body").optInt("follow");
							if (activity_teachercontent_header == null) {
								activity_teachercontent_header = LinearLayout
										.inflate(
												activity,
												R.layout.activity_teachercontent_header,
												null);
								// Teacher name, work, description and images are set only inside
								// this block, so later responses update only the follow button and
								// the list.
								listview.addHeaderView(activity_teachercontent_header);	
								
								View headerView = activity_teachercontent_header.findViewById(R.id.headerView);
								AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, 0);
								layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
								DisplayMetrics metric = new DisplayMetrics();
						        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
								// On a 1080 px wide screen: (int)(1080*0.544) = 587 px.
								layoutParams.height =(int) (metric.widthPixels*0.544); 
								headerView.setLayoutParams(layoutParams);
								
								FinalBitmapUtil.FinalBitmapCreate(activity).display(headerView.findViewById(R.id.background),teacher.getBackground());
								FinalBitmapUtil.FinalBitmapLoadingRoundCorner(activity, (ImageView)headerView.findViewById(R.id.loginUserHeader), teacher.getHeader());
								((TextView)activity_teachercontent_header.findViewById(R.id.userName)).setText(teacher.getName()); 	
								((TextView)activity_teachercontent_header.findViewById(R.id.work)).setText(teacher.getWork()); 	
								((TextView)activity_teachercontent_header.findViewById(R.id.desc)).setText(teacher.getDes()); 	
								
								followText = (TextView)activity_teachercontent_header.findViewById(R.id.followText);
								followText.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										requestFollow();
									}
								});
							}
							// Runs on every response, so the button shows the latest follow value
							// even when the header already existed.
							followViewProcess();
							getData();
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Counts are turned into strings with +"" so SimpleAdapter binds them as text.
	 */
	protected List<Map<String, Object>> getData() {
		listData.clear();
		if (teacherContentList != null) {
			for (int i = 0; i < teacherContentList.size(); i++) {
				TeacherContent teacherContent = teacherContentList.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("content_title", teacherContent.getTitle());
				map.put("content_desc", teacherContent.getDes());
				map.put("comments", teacherContent.getRemarkNumbers()+"");
				map.put("points", teacherContent.getPointNumbers()+"");
				listData.add(map);
			}
		}
		return listData;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume refreshes counts and follow state after the user returns from a
		// content page or from login.
		request();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("tearcherContentList");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("tearcherContentList");
	}
}
