/*
 * Parses member cards from a JSON array; each element gives an id, a picture and a description
 * link.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberCard {
	private Long id;
	private String pic;
	private String descUrl;
	
	public Long getId() {
		return id;
	}
	public String getPic() {
		return pic;
	}
	public String getDescUrl() {
		return descUrl;
	}
	
	public static List<MemberCard> jsonTransform(JSONArray jsonArray){
		List<MemberCard> list=new ArrayList<MemberCard>();
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				JSONObject json=jsonArray.optJSONObject(i);
				MemberCard memberCard=new MemberCard();
				// optLong gives 0 for a missing id, so getId never returns null for parsed cards.
				memberCard.id=json.optLong("id");
				memberCard.pic=json.optString("pic");
				memberCard.descUrl=json.optString("descUrl");
				list.add(memberCard);
			}
		}
		return list;
	}
}
