/*
 * Holds one dated group of online messages and turns a JSON array of groups into a list of them.
 * jsonTransform builds one group per array element and copies its date and time. It then builds an
 * OnlineMessage for each entry of the nested "list" array and appends it to the group's own list.
 * Missing keys fall back to the org.json defaults, which are empty text and zero numbers.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMessageGroup{
	private String date;
	private String time;
	/**
	 * Starts empty rather than null, so a group whose JSON has no "list" array still yields an
	 * empty list.
	 */
	private List<OnlineMessage> list=new ArrayList<OnlineMessage>();
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public List<OnlineMessage> getList() {
		return list;
	}
	public void setList(List<OnlineMessage> list) {
		this.list = list;
	}
	public static List<OnlineMessageGroup> jsonTransform(JSONArray jsonArray){
		List<OnlineMessageGroup> list=new ArrayList<OnlineMessageGroup>();
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				// Each element must be a JSON object; otherwise optJSONObject gives null and the
				// reads below throw.
				JSONObject json=jsonArray.optJSONObject(i);
				OnlineMessageGroup onlineMessageGroup=new OnlineMessageGroup();
				onlineMessageGroup.date=json.optString("date");
				// Set before the message loop because the first message copies this time through
				// getTime.
				onlineMessageGroup.time=json.optString("time");
				JSONArray listJsonArray=json.optJSONArray("list");
				if(listJsonArray!=null){
					for(int j=0;j<listJsonArray.length();j++){
						// The group object is fully read by now, so the variable is reused for
						// each message entry, which must also be a JSON object.
						json=listJsonArray.optJSONObject(j);
						OnlineMessage onlineMessage=new OnlineMessage();
						onlineMessage.setId(json.optLong("id"));
						onlineMessage.setStyle(json.optInt("style"));
						onlineMessage.setContent(json.optString("content"));
						onlineMessage.setUserName(json.optString("userName"));
						onlineMessage.setHeader(json.optString("header"));
						onlineMessage.setImage_height(json.optInt("image_height"));
						onlineMessage.setImage_width(json.optInt("image_width"));
						onlineMessage.setMessageStyle(json.optInt("messageStyle"));
						// only the first message of a group carries the group time
						if(j==0) onlineMessage.setGroupTime(onlineMessageGroup.getTime());
						onlineMessageGroup.list.add(onlineMessage);
					}
				}
				list.add(onlineMessageGroup);
			}
			return list;
		}
		else{
			return list;
		}
	}
}
