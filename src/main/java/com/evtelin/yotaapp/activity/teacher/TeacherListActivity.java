/*
 * Shows the teachers of one group and style two per row under a banner image, and each teacher
 * opens TeacherContentListActivity with that teacher's id. onCreate reads the group, style, banner
 * and title from the intent. onResume calls request, whose handler stores teacherList, adds the
 * banner header once, resizes listData to the row count and notifies the adapter. getView maps
 * each row position to the teachers at indices position*2 and position*2+1.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.Teacher;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherListActivity extends BaseActivity {

	SimpleAdapter adapter;

	ListView listview;

	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	/**
	 * Holds every teacher; row content comes from here, not from listData.
	 */
	List<Teacher> teacherList = null;

	private Long appGroupId;
	
	private int style;
	
	private String bannel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		// Long.parseLong and Integer.parseInt throw NumberFormatException if the extra is missing
		// or not numeric, so callers must pass both as numeric strings.
		appGroupId = Long.parseLong(this.getIntent()
				.getStringExtra("appGroupId"));
		style = Integer.parseInt(this.getIntent()
				.getStringExtra("style"));
		bannel = this.getIntent().getStringExtra("bannel");
		setTitle(this.getIntent().getStringExtra("title"));
		setBackShow(true);
		initView();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listView);
		// Empty key and view-id arrays mean SimpleAdapter binds nothing and only inflates rows;
		// all content is set in getView.
		adapter = new SimpleAdapter(activity, getData(),
				R.layout.activity_teacher_list_row,
				new String[] {}, new int[] {}) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View _view = super.getView(position, convertView, parent);

				View listViewRow = _view.findViewById(R.id.listViewRow);
				ViewGroup.LayoutParams layoutParams = listViewRow.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT; 
				DisplayMetrics metric = new DisplayMetrics();
		        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
				// Row height is 52 percent of screen width plus 46 dp converted by dip2px; a 1080
				// px wide screen gives 561 px plus that amount.
				layoutParams.height =(int) (0.52*metric.widthPixels)+ AppUtil.dip2px(activity, 46); 
				listViewRow.setLayoutParams(layoutParams);
				
				// Each row shows two teachers side by side
				final View leftView = _view.findViewById(R.id.leftView);
				final View rightView = _view.findViewById(R.id.rightView);
				
				// Both halves are hidden first because rows are recycled; each is shown again only
				// when it has a teacher.
				leftView.setVisibility(View.INVISIBLE);
				rightView.setVisibility(View.INVISIBLE);
				
				final Teacher leftTeacher = teacherList.get(position*2);
				Teacher t = null;
				// With an odd count the last row has no right teacher: 5 teachers put indices 4
				// and 5 on row 2, and index 5 is out of range, so the right half stays invisible.
				if(position*2+1<teacherList.size()){
					t = teacherList.get(position*2+1);
				}
				final Teacher rightTeacher = t; 
				if(leftTeacher!=null){
					leftView.setVisibility(View.VISIBLE);
					FinalBitmapUtil.FinalBitmapCreate(activity).display(_view.findViewById(R.id.leftImageView), leftTeacher.getHeader());
					((TextView)_view.findViewById(R.id.leftUserName)).setText(leftTeacher.getName()); 	
					((TextView)_view.findViewById(R.id.leftRole)).setText( leftTeacher.getStyleCategory());
					((TextView)_view.findViewById(R.id.leftComments)).setText( leftTeacher.getRemarkNumbers()+"");
					((TextView)_view.findViewById(R.id.leftPoints)).setText( leftTeacher.getPointNumbers()+"");
					leftView.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(activity,TeacherContentListActivity.class);
							// The id is sent as a string because TeacherContentListActivity reads
							// it with getStringExtra.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("id", ""+leftTeacher.getId());
							activity.startActivity(intent);
						}
					});  
				}

				if(rightTeacher!=null){
					rightView.setVisibility(View.VISIBLE);
					FinalBitmapUtil.FinalBitmapCreate(activity).display(_view.findViewById(R.id.rightImageView), rightTeacher.getHeader());
					((TextView)_view.findViewById(R.id.rightUserName)).setText(rightTeacher.getName()); 	
					((TextView)_view.findViewById(R.id.rightRole)).setText( rightTeacher.getStyleCategory());
					((TextView)_view.findViewById(R.id.rightComments)).setText( rightTeacher.getRemarkNumbers()+"");
					((TextView)_view.findViewById(R.id.rightPoints)).setText( rightTeacher.getPointNumbers()+"");
					rightView.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(activity,TeacherContentListActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("id", ""+teacherList.get(position*2+1).getId());
							activity.startActivity(intent);
						}
					});  
				} 
				return _view;
			}
		};
		listview.setAdapter(adapter);
	}

	private void request() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("style", style);
		param.put("appGroupId", appGroupId); 
		AppUtil.postRequest(AppUtil.cmd.teacherList.name(), param, activity,
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						// A missing body throws JSONException, which is only printed, so
						// teacherList and the rows keep their previous values.
						try {
							JSONObject jsonObject = new JSONObject(
									(String) msg.obj);
							teacherList = Teacher.jsonTransform(jsonObject
									.getJSONObject("body").optJSONArray("list"));
							
							// The header-count guard keeps repeated resumes from stacking banners;
							// passing false makes the banner not selectable.
							if (listview.getHeaderViewsCount() == 0) {
								ImageView bannelImage = new ImageView(activity);
								// ListView headers need AbsListView.LayoutParams, and the height
								// is then set on that same params object: a 1080 px wide screen
								// gives (int)(0.544*1080) = 587 px.
								bannelImage.setLayoutParams(new AbsListView.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
								DisplayMetrics metric = new DisplayMetrics();
						        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
								ViewGroup.LayoutParams layoutParams = bannelImage.getLayoutParams();
								layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
								layoutParams.height = (int)(0.544*metric.widthPixels); 
								bannelImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
								bannelImage.setLayoutParams(layoutParams);
								listview.addHeaderView(bannelImage,null,false);
								FinalBitmapUtil.FinalBitmapCreate(activity).display(bannelImage, bannel);
							}
							
							getData();
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Adds one empty map per row, rounding up with (size+1)/2, so 5 teachers give 3 rows and 4
	 * give 2; the maps hold no data and only set the adapter's count.
	 */
	protected List<Map<String, Object>> getData() {
		listData.clear();
		if (teacherList != null) {
			int teacherSize = (teacherList.size()+1)/2;
			for (int i = 0; i < teacherSize; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				listData.add(map);
			}
		}
		return listData;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the list, so the counts shown are fresh after the user returns from
		// a teacher page.
		request();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("tearcherList");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("tearcherList");
	}
}
