/*
 * Parses card entries from a JSON array into read-only objects. jsonTransform sets every field
 * directly, and the getters expose them.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DummyCard {
	/**
	 * Declared next to the raw int state; no conversion between the two is made in this class.
	 */
	public static enum stateEnum{
		canUser,isExpired,usered
	}
	private String money;
	private String name;
	private String des;
	private String shareUrl;
	private String shareThumbImage;
	private int state;
	private int isLock;
	
	public String getMoney() {
		return money;
	}
	public String getName() {
		return name;
	}
	public String getDes() {
		return des;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public String getShareThumbImage() {
		return shareThumbImage;
	}
	public int getState() {
		return state;
	}
	public int getIsLock() {
		return isLock;
	}
	
	public static List<DummyCard> jsonTransform(JSONArray jsonArray){
		List<DummyCard> list=new ArrayList<DummyCard>();
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				JSONObject json=jsonArray.optJSONObject(i);
				DummyCard dummyCard=new DummyCard();
				dummyCard.money=json.optString("money");
				dummyCard.name=json.optString("name");
				dummyCard.des=json.optString("des");
				dummyCard.shareUrl=json.optString("shareUrl");
				dummyCard.shareThumbImage=json.optString("shareThumbImage");
				// A missing state or isLock becomes 0 through optInt; missing strings become
				// empty.
				dummyCard.state=json.optInt("state");
				dummyCard.isLock=json.optInt("isLock");
				list.add(dummyCard);
			}
		}
		return list;
	}
}
