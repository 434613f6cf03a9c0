/*
 * Parses entries from a JSON array into read-only style, value and reference fields.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointValue {
	/**
	 * The parsed style stays a raw int; no mapping to these constants is done here.
	 */
	public static enum styleEnum{
		reg,invitation,
		firstOneOrderSendPoints,firstWeekOrderSendPoints,firstMonthOrderSendPoints,
		moreOneOrderSendPoints,moreWeekOrderSendPoints,moreMonthOrderSendPoints,
		invitefirstOneOrderSendPoints,invitefirstWeekOrderSendPoints,invitefirstMonthOrderSendPoints,
		invitemoreOneOrderSendPoints,invitemoreWeekOrderSendPoints,invitemoreMonthOrderSendPoints,
		OrdersSubmit,OrdersCannel,reward,singReward
	}
	private int style;
	private int value;
	private Long refId;
	private String refName;
	
	public int getStyle() {
		return style;
	}
	public int getValue() {
		return value;
	}
	public Long getRefId() {
		return refId;
	}
	public String getRefName() {
		return refName;
	}
	
	public static List<PointValue> jsonTransform(JSONArray jsonArray){
		List<PointValue> list=new ArrayList<PointValue>();
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				JSONObject json=jsonArray.optJSONObject(i);
				PointValue pointValue=new PointValue();
				pointValue.style=json.optInt("style");
				// value is 0 when absent; otherwise it is stored exactly as sent, sign included.
				pointValue.value=json.optInt("value");
				// A missing refId becomes 0 rather than null.
				pointValue.refId=json.optLong("refId");
				pointValue.refName=json.optString("refName");
				list.add(pointValue);
			}
		}
		return list;
	}
}
