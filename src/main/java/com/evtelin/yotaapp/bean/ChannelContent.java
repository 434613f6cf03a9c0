/*
 * Parses a JSON array into bannel and link pairs, one per element, keeping the array order.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelContent {
	private String bannel;
	private String link;
	
	public String getBannel() {
		return bannel;
	}
	public String getLink() {
		return link;
	}
	
	/**
	 * Absent keys become empty strings through optString, and a null array gives an empty list.
	 */
	public static List<ChannelContent> jsonTransform(JSONArray jsonArray){
		List<ChannelContent> list=new ArrayList<ChannelContent>();
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				JSONObject json=jsonArray.optJSONObject(i);
				ChannelContent channelContent=new ChannelContent();
				channelContent.bannel=json.optString("bannel");
				channelContent.link=json.optString("link");
				list.add(channelContent);
			}
		}
		return list;
	}
}
