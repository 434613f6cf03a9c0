/*
 * Parses notification rows from a JSON array; every field is read-only once jsonTransform has
 * filled it.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notification {
	private String title;
	private String content;
	private String bannel;
	private String link;
	private String groupTime;
	
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getBannel() {
		return bannel;
	}
	public String getLink() {
		return link;
	}
	public String getGroupTime() {
		return groupTime;
	}
	
	/**
	 * title, content, bannel and link default to empty strings, while groupTime alone uses a null
	 * fallback, so its absence can be told apart from an empty value.
	 */
	public static List<Notification> jsonTransform(JSONArray jsonArray){
		List<Notification> list=new ArrayList<Notification>();
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				JSONObject json=jsonArray.optJSONObject(i);
				Notification notification=new Notification();
				notification.title=json.optString("title");
				notification.content=json.optString("content");
				notification.bannel=json.optString("bannel");
				notification.link=json.optString("link");
				// groupTime stays null when absent, so the row hides its time label.
				notification.groupTime=json.optString("groupTime",null);
				list.add(notification);
			}
		}
		return list;
	}
}
