/*
 * Parses cards with a name, a picture and a payPrice from a JSON array, one per element, in order.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MindCard {
	private Long id;
	private String name;
	private String pic;
	private String payPrice;
	
	public Long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPic() {
		return pic;
	}
	public String getPayPrice() {
		return payPrice;
	}
	
	public static List<MindCard> jsonTransform(JSONArray jsonArray){
		List<MindCard> list=new ArrayList<MindCard>();
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				JSONObject json=jsonArray.optJSONObject(i);
				MindCard mindCard=new MindCard();
				mindCard.id=json.optLong("id");
				mindCard.name=json.optString("name");
				mindCard.pic=json.optString("pic");
				// payPrice stays text exactly as sent and is empty when absent; nothing here
				// parses it as a number.
				mindCard.payPrice=json.optString("payPrice");
				list.add(mindCard);
			}
		}
		return list;
	}
}
