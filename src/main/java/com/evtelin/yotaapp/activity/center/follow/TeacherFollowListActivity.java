/*
 * Lists the teachers the user follows and lets them unfollow one. Each onResume calls request,
 * which posts followList, parses body.list into teacherList, refills listData through getData and
 * notifies the adapter. teacherList and listData are kept in the same order, so a row position
 * indexes both. A row's cancel button opens a confirmation dialog. Confirming posts followCannel
 * with the teacher's id, then reloads the list through request. Tapping a row opens that teacher's
 * content list.
 */
package com.evtelin.yotaapp.activity.center.follow;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.teacher.TeacherContentListActivity;
import com.evtelin.yotaapp.bean.Teacher;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherFollowListActivity extends BaseActivity {
	
	/**
	 * This is the same list instance handed to the adapter. getData clears and refills it in
	 * place, so the adapter sees new rows after notifyDataSetChanged.
	 */
	List<Map<String,Object>> listData=new ArrayList<Map<String,Object>>();
	SimpleAdapter adapter;
	ListView listview;
	/**
	 * Stays null until the first followList response is parsed.
	 */
	List<Teacher> teacherList=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		setBackShow(true);
		setTitle("我的关注");
		
		initView();
	}
	
	private void cannel(final Teacher teacher){
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		// show() runs before setContentView because AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.activity_alter);
		window.findViewById(R.id.cannel).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		((TextView)window.findViewById(R.id.title)).setText("您确定要取消关注吗？");
		window.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Map<String,Object> param=new HashMap<String, Object>();
				// The numeric id is sent as a string by concatenating it with an empty string.
				param.put("id", teacher.getId()+"");
				AppUtil.postRequest(AppUtil.cmd.followCannel.name(),param, activity, new Handler(){
					public void handleMessage(Message msg) {
						try {
							Toast.makeText(activity, "取消关注成功",Toast.LENGTH_LONG).show();
							// Reloading after success removes the unfollowed teacher from the
							// list.
							request();
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				});
			}
		});
	}
	
	
	

	private void initView(){
		listview=(ListView) findViewById(R.id.listView);
		// At construction teacherList is null, so getData yields an empty list, keeps the list
		// view visible and hides no_data. The keys userName and work fill the two text views of
		// each row.
		adapter=new SimpleAdapter(activity,getData(),R.layout.activity_follow_list_row,new String[]{"userName","work"},new int[]{R.id.userName,R.id.work}){

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// This relies on teacherList matching listData in size and order, since the
				// adapter's row count comes from listData.
				final Teacher teacher=teacherList.get(position);
				View row=super.getView(position, convertView, parent);
				ImageView circleImage=(ImageView) row.findViewById(R.id.circleImage);
				FinalBitmapUtil.FinalBitmapLoadingRoundCorner(activity, circleImage, teacher.getHeader());

				TextView cannel=(TextView) row.findViewById(R.id.cannel);
				// The listener is set on every call because a recycled row may now show a
				// different teacher.
				cannel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cannel(teacher);
					}
				});
				
				return row;
			}
			
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Teacher teacher=teacherList.get(position);
        		Intent intent =new Intent(activity,TeacherContentListActivity.class);
        		// With CLEAR_TOP, if that activity is already in the task, the activities above it
        		// are closed instead of a new copy being stacked.
        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		intent.putExtra("id", teacher.getId()+"");
        		activity.startActivity(intent);
			}
		});
	}
	private void request(){
		Map<String,Object> param=new HashMap<String, Object>();
		AppUtil.postRequest(AppUtil.cmd.followList.name(),param, activity, new Handler(){
			public void handleMessage(Message msg) {
				try {
					// If the text is not valid JSON or has no body object, the JSONException is
					// caught and the previous list stays on screen.
					JSONObject jsonObject=new JSONObject((String)msg.obj);
					teacherList=Teacher.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
					// The return value is ignored; the call refills listData in place, which the
					// adapter already holds.
					getData();
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});
	}
	
	protected List<Map<String, Object>> getData() {
		listData.clear();
		if(teacherList!=null){
			for(Teacher teacher:teacherList){
				Map<String,Object> map=new HashMap<String, Object>();
				// A style equal to the ordinal of styleEnum.teacher gets the coach suffix. Any
				// other style gets the nutritionist suffix.
				map.put("userName",teacher.getName()+(teacher.getStyle()==Teacher.styleEnum.teacher.ordinal()?" 教练":" 营养师"));
				map.put("work",teacher.getWork());
				listData.add(map);
			}
		}
    	// no_data is shown only when a response returned an empty list. A null teacherList,
    	// meaning nothing has loaded yet, keeps the list view visible.
    	if(teacherList!=null&&teacherList.isEmpty()){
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
        // Requesting on every resume refreshes the list each time the screen comes back into view.
        request();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("followList"); //统计页面
    }
     
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("followList"); 
    }
	
}
