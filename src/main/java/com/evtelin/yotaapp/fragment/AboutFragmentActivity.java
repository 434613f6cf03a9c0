/*
 * Shows the about page in a WebView inside a fragment that also drives a screen header: the left
 * button closes the host activity and the right button opens TeacherListActivity. onCreateView
 * sets up the header and stores requestUrl before calling initView. initView builds an encrypted
 * token header, tags the user agent, enables JavaScript and loads the page. onResume and onPause
 * report the page to MobclickAgent as "aboutIndex".
 */
package com.evtelin.yotaapp.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.FragmentBaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.activity.teacher.TeacherListActivity;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.DESCoder;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class AboutFragmentActivity extends FragmentBaseActivity{
	private WebView webView;
	private String requestUrl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_web, container,false);
		onCreateViewFragment(this, view);
		
		setTitle("YOTA");
		setBackShow(false);
		setLeftImageView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		setRightText("教练列表", new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent mainIntent = new Intent(activity,TeacherListActivity.class);
				mainIntent.putExtra("style", "0");
				mainIntent.putExtra("appGroupId", "1");
				mainIntent.putExtra("title", "教练列表");
				mainIntent.putExtra("bannel", "http://back.fitness-app.example//static/img//20160830/1472523585123.jpg");
				activity.startActivity(mainIntent);
			}
			
		});
		
		// This must be set before initView runs, because initView loads this URL.
		requestUrl = "https://api.fitness-app.example/about.html";
		initView(view);
	
		return view;
	}
	
	private void initView(View view){
		User user = AppUtil.CurrentUser(activity);
		Map<String, String> extraHeaders = new HashMap<String, String>();
		// Token is "<userKey or -1>_<timestamp>_api", sent DES-encrypted
		String token= ((user!=null)? user.getUserKey():-1)+"_"+System.currentTimeMillis()+"_api";
		extraHeaders.put("token", DESCoder.encrypt(token));
		
		webView = (WebView)view.findViewById(R.id.webView);
		
        try {
        	String userAgent = webView.getSettings().getUserAgentString();
	        // The contains check stops the tag from being appended a second time. If reading the
	        // package info throws, the catch leaves the default agent in place.
	        if (userAgent != null && !userAgent.contains("yotaUserAgent")) {
	            userAgent += " yota_android yotaUserAgent/"+activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
	            webView.getSettings().setUserAgentString(userAgent);
	        }
        } catch (Exception e) {
        	e.printStackTrace();
		}
		
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	// On API 21 and later, this lets the page load http resources from inside an https
        	// page.
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
	    }
        // The token header goes only with this first request. It is computed once, when the view
        // is created.
        webView.loadUrl(requestUrl, extraHeaders);
        webView.setWebViewClient(new WebViewClient(){  
        	  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	try {
					URL uri = new URL(url);
					// Links leaving the about page open in a separate web activity
					if (!uri.getPath().contains("/about.html")) {
						Intent mainIntent = new Intent(activity,WebActivity.class);
						mainIntent.putExtra("title", "");
						mainIntent.putExtra("url", url);
						activity.startActivity(mainIntent);
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            	
                // Links whose path contains /about.html stay here. This reload sends no token
                // header.
                view.loadUrl(url);
                return true;  
            }
        });
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("aboutIndex");
	}

	@Override
	public void onPause() {
		super.onPause();
		// This pairs with onPageStart in onResume, so each visible period is recorded once.
		MobclickAgent.onPageEnd("aboutIndex");
	}

}
