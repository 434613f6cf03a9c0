/*
 * Parses records from a JSON array into read-only objects. Each holds a state code, an order
 * number, a price, activity details, contact details and a count.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sign {
	/**
	 * Sits beside the raw int state; jsonTransform stores the int and never maps it to these
	 * constants.
	 */
	public static enum stateEnum{
		cannel,noConfirm,confirm,refuse
	}
	private Long id;
	private int state;
	private String orderNo;
	private String price;
	private String activityName;
	private String time;
	private String address;
	private String contactUserName;
	private String contactPhone;
	private int signNumbers;
	
	public Long getId() {
		return id;
	}
	public int getState() {
		return state;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public String getPrice() {
		return price;
	}
	public String getActivityName() {
		return activityName;
	}
	public String getTime() {
		return time;
	}
	public String getAddress() {
		return address;
	}
	public String getContactUserName() {
		return contactUserName;
	}
	public String getContactPhone() {
		return contactPhone;
	}
	public int getSignNumbers() {
		return signNumbers;
	}
	
	public static List<Sign> jsonTransform(JSONArray jsonArray){
		List<Sign> list=new ArrayList<Sign>();
		// A null array yields an empty list; the order of elements is kept.
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				JSONObject json=jsonArray.optJSONObject(i);
				Sign sign=new Sign();
				// A missing id, state or signNumbers becomes 0, and missing strings become empty,
				// so parsed objects never hold null fields.
				sign.id=json.optLong("id");
				sign.state=json.optInt("state");
				sign.orderNo=json.optString("orderNo");
				sign.price=json.optString("price");
				sign.activityName=json.optString("activityName");
				sign.time=json.optString("time");
				sign.address=json.optString("address");
				sign.contactUserName=json.optString("contactUserName");
				sign.contactPhone=json.optString("contactPhone");
				sign.signNumbers=json.optInt("signNumbers");
				list.add(sign);
			}
		}
		return list;
	}
}
