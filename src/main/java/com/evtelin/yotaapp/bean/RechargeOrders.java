/*
 * Parses one recharge order's number and price from a JSON object.
 */
package com.evtelin.yotaapp.bean;

import org.json.JSONObject;

public class RechargeOrders {
	private String orderNo;
	private String price;
	
	public String getOrderNo() {
		return orderNo;
	}
	public String getPrice() {
		return price;
	}
	
	/**
	 * A null object returns null; missing keys become empty strings.
	 */
	public static RechargeOrders jsonTransform(JSONObject json){
		if(json==null){
			return null;
		}
		RechargeOrders rechargeOrders=new RechargeOrders();
		rechargeOrders.orderNo=json.optString("orderNo");
		rechargeOrders.price=json.optString("price");
		return rechargeOrders;
	}
}
