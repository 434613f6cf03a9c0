/*
 * Parses invoice records, each with its nested order list, from server JSON. jsonTransform walks
 * the array and hands each element to jsonTransformDic. That method fills the scalar fields and
 * passes the list key to InvoiceOrders.jsonTransform. Fields are set only there and read through
 * the getters.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Invoice {
	private String id;
	private String style;
	private String pay;
	private int state;
	private String createTime;
	private String price;
	private String userName;
	private String userPhone;
	private String userAddress;
	private String companyName;
	private String companyTax;
	private String orderNo;
	private List<InvoiceOrders> list;
	
	public String getId() {
		return id;
	}
	public String getStyle() {
		return style;
	}
	public String getPay() {
		return pay;
	}
	public int getState() {
		return state;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getPrice() {
		return price;
	}
	public String getUserName() {
		return userName;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public String getUserAddress() {
		return userAddress;
	}
	public String getCompanyName() {
		return companyName;
	}
	public String getCompanyTax() {
		return companyTax;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public List<InvoiceOrders> getList() {
		return list;
	}
	
	public static Invoice jsonTransformDic(JSONObject json){
		if(json==null){
			return null;
		}
		Invoice invoice=new Invoice();
		invoice.id=json.optString("id");
		// style and pay fall back to the text "0" when absent. The other strings fall back to
		// empty, and state falls back to 0.
		invoice.style=json.optString("style","0");
		invoice.pay=json.optString("pay","0");
		invoice.state=json.optInt("state");
		invoice.createTime=json.optString("createTime");
		invoice.price=json.optString("price");
		invoice.userName=json.optString("userName");
		invoice.userPhone=json.optString("userPhone");
		invoice.userAddress=json.optString("userAddress");
		invoice.companyName=json.optString("companyName");
		invoice.companyTax=json.optString("companyTax");
		invoice.orderNo=json.optString("orderNo");
		// Never null: a missing or non-array list key still yields an empty list from
		// InvoiceOrders.jsonTransform.
		invoice.list=InvoiceOrders.jsonTransform(json.optJSONArray("list"));
		return invoice;
	}
	
	public static List<Invoice> jsonTransform(JSONArray jsonArray){
		List<Invoice> list=new ArrayList<Invoice>();
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				// An element that is not a JSON object makes jsonTransformDic return null, and
				// that null is added, so the result can hold null entries.
				list.add(jsonTransformDic(jsonArray.optJSONObject(i)));
			}
		}
		return list;
	}
}
