/*
 * Home screen that fetches a list of banner items from the server, shows them as swipeable images
 * with a row of indicator dots, and offers buttons that open the main screen on a chosen section.
 * On each resume, if no banners are held yet, request posts a channelContent command; its Handler
 * parses the reply into list and calls InitView to rebuild the pager and dots from scratch. The
 * three click handlers each store a class in the static MainActivity.indexClass before starting
 * MainActivity. A first back press asks for confirmation and then ends the process, and analytics
 * page tracking opens in onResume and closes in onPause under the same name.
 */
package com.evtelin.yotaapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.bean.ChannelContent;
import com.evtelin.yotaapp.fragment.AboutFragmentActivity;
import com.evtelin.yotaapp.fragment.MeFragmentActivity;
import com.evtelin.yotaapp.fragment.ProductsCategoryFragmentActivity;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IndexActivity extends BaseActivity{
	private static boolean upateCheck = true;
	/**
	 * Stays null until the first reply is parsed. onResume retries the request while it is null or
	 * empty, and InitView reads it when building pages and dots.
	 */
	private List<ChannelContent> list;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		setLeftImageView(null);
		// The right title-bar image opens a fixed help page in WebActivity with an empty title.
		setRightImageView(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(activity, WebActivity.class);
				mainIntent.putExtra("title", "");
				mainIntent.putExtra("url", "http://api.mealshop.example/qa.html");
				activity.startActivity(mainIntent);
			}
			
		});
	}
	/**
	 * Sends no parameters. The Handler is created with no arguments on the calling thread, which
	 * is the UI thread when called from onResume, so handleMessage can build views directly.
	 */
	private void request(){
		Map<String,Object> param = new HashMap<String,Object>();
			AppUtil.postRequest(AppUtil.cmd.channelContent.name(),param,activity,new Handler(){
				@Override
				public void handleMessage(Message msg) {
					JSONObject jsonObject;
					// A bad reply or a missing "body" object is caught and only printed. Then
					// InitView is not run, and list keeps its old value, so the next resume
					// retries if it is still null or empty.
					try {
						jsonObject = new JSONObject((String) msg.obj);
						list = ChannelContent.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
						InitView();
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			});
		
	}
	
	private void InitView(){
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		// Both containers are cleared first, so a rebuild does not keep views from an earlier
		// call.
		viewpager.removeAllViews();
		final List<ImageView> linearLayoutList = new ArrayList<ImageView>();

		final LinearLayout viewpagerPointLinearLayout = (LinearLayout) activity.findViewById(R.id.viewpagerPoint);
		viewpagerPointLinearLayout.removeAllViews();
		// Dots appear only when there are two or more banners. With exactly one banner, or none,
		// the row is hidden.
		if(list != null && !list.isEmpty() && list.size() != 1){
			viewpagerPointLinearLayout.setVisibility(View.VISIBLE);
		}else{
			viewpagerPointLinearLayout.setVisibility(View.GONE);
		}
		
		for(final ChannelContent channelContent : list){
			final ImageView bannelImageView = new ImageView(activity);
			LinearLayout.LayoutParams layoutParams =	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			bannelImageView.setScaleType(ImageView.ScaleType.CENTER_CROP); 
			// Adds 10dp padding on every side, so the centre-cropped image sits inside a margin
			// within the page.
			bannelImageView.setPadding(AppUtil.dip2px(activity, 10), AppUtil.dip2px(activity, 10), AppUtil.dip2px(activity, 10), AppUtil.dip2px(activity, 10));
			bannelImageView.setLayoutParams(layoutParams);
			FinalBitmapUtil.FinalBitmapCreate(activity).display(bannelImageView, channelContent.getBannel());

			linearLayoutList.add(bannelImageView);
			// Only links longer than five characters make the banner clickable. A null or shorter
			// link leaves the image without a click handler.
			if(channelContent.getLink() != null &&channelContent.getLink().length() > 5){
				//设置广告连接
				bannelImageView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent mainIntent = new Intent(activity, WebActivity.class);
						mainIntent.putExtra("title", "");
						mainIntent.putExtra("url", channelContent.getLink());
						activity.startActivity(mainIntent);
					}
				});
			}
			TextView pointTextView = new TextView(activity);
			LinearLayout.LayoutParams pointLayoutParams =	new LinearLayout.LayoutParams(AppUtil.dip2px(activity, 6),AppUtil.dip2px(activity, 6));
			pointLayoutParams.setMargins(AppUtil.dip2px(activity, 10), 0, 0, 0);
			// The dot for the item at index 0 starts selected, matching the pager's initial page.
			pointTextView.setBackgroundResource(list.indexOf(channelContent)==0 ?R.drawable.point_circle_bg_select : R.drawable.point_circle_bg);
			pointTextView.setLayoutParams(pointLayoutParams);
			viewpagerPointLinearLayout.addView(pointTextView);
		}

		// Pages are the ImageViews prebuilt in linearLayoutList. Each view is returned as its own
		// key, so isViewFromObject can compare by identity, and destroyItem removes that same view
		// so it can be added again when the user swipes back.
		viewpager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(linearLayoutList.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(linearLayoutList.get(position));
				return linearLayoutList.get(position);
			}
		});

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int position) {
				for(int x=0;x<viewpagerPointLinearLayout.getChildCount();x++){
					TextView textView = (TextView) viewpagerPointLinearLayout.getChildAt(x);
					textView.setBackgroundResource(R.drawable.point_circle_bg);
				}
				
				for(int x=0;x<viewpagerPointLinearLayout.getChildCount();x++){
					TextView textView = (TextView) viewpagerPointLinearLayout.getChildAt(x);
					if(position == x){
						textView.setBackgroundResource(R.drawable.point_circle_bg_select);
					}
				}
			}
		});	
	}
	/**
	 * 点击指向每个控制的类
	 */
	public void productClick(View view) {
		// The static indexClass must be assigned before startActivity. The three handlers differ
		// only in the class they store.
		Intent mainIntent = new Intent(this,MainActivity.class);
		MainActivity.indexClass = ProductsCategoryFragmentActivity.class;
		startActivity(mainIntent);
	}
	public void meClick(View view) {
		System.err.println("meClick="+view);
		Intent mainIntent = new Intent(this,MainActivity.class);
		MainActivity.indexClass = MeFragmentActivity.class;
		startActivity(mainIntent);
	}
	public void aboutClick(View view) {
		Intent mainIntent = new Intent(this,MainActivity.class);
		MainActivity.indexClass = AboutFragmentActivity.class;
		startActivity(mainIntent);
	}
	
	/**
	 * 返回键的监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first event of a back press (repeat count 0) opens the dialog, and returning
	    // true consumes it. Other keys return false without calling the superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage("确定要退出吗?");
	    	builder.setTitle("提示");
	    	builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();
	    			//关闭软件
	    			System.exit(0);
	    		}
	    	});
	    	builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();
	    		}
	    	});
	    	builder.create().show();
	        return true;
	    }
	    return false;
	}

	/**
	 * 生命周期的监听
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Fetches again only while nothing has loaded. After a successful load, banners are not
		// refreshed on later resumes.
		if(list == null || list.isEmpty()){
			request();
		}
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart( "index" );	
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("index");
	}

}
