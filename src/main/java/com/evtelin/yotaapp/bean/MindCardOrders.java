/*
 * Parses card order records from JSON, from either one object or an array, into serializable
 * beans. Each record takes its own order fields directly. It takes the card's picture and name
 * from a nested "mindCard" object, and a name and phone from a nested "userUser" object. Both
 * parsing methods repeat the same field mapping, so a change to one needs the same change in the
 * other.
 */
package com.evtelin.yotaapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 卡订单
 * 
 */
public class MindCardOrders implements Serializable {

	/**
	 * A fixed serialVersionUID stops Java serialization from computing one from the class shape.
	 * Streams written by one build therefore stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 4767622634633336733L;
	private String id;
	private String orderNo;
	/**
	 * Read with optInt, so both flags are 0 when the JSON omits them.
	 */
	private int isRefund;
	private int isUser;
	/**
	 * Amounts are kept as strings exactly as the JSON gives them, with no numeric parsing.
	 */
	private String price;
	private String payPrice;
	private String mindCardPic;
	private String mindCardName;
	/**
	 * Filled from "userName" inside "userUser"; its accessors are getGetUserName and
	 * setGetUserName.
	 */
	private String getUserName;
	private String getUserPhone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMindCardPic() {
		return mindCardPic;
	}

	public void setMindCardPic(String mindCardPic) {
		this.mindCardPic = mindCardPic;
	}

	public String getMindCardName() {
		return mindCardName;
	}

	public void setMindCardName(String mindCardName) {
		this.mindCardName = mindCardName;
	}

	public String getGetUserName() {
		return getUserName;
	}

	public void setGetUserName(String getUserName) {
		this.getUserName = getUserName;
	}

	public String getGetUserPhone() {
		return getUserPhone;
	}

	public void setGetUserPhone(String getUserPhone) {
		this.getUserPhone = getUserPhone;
	}

	public int getIsRefund() {
		return isRefund;
	}

	public void setIsRefund(int isRefund) {
		this.isRefund = isRefund;
	}

	public int getIsUser() {
		return isUser;
	}

	public void setIsUser(int isUser) {
		this.isUser = isUser;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(String payPrice) {
		this.payPrice = payPrice;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * Returns null for null input. Otherwise "mindCard" and "userUser" must both be objects, or
	 * optJSONObject returns null and the chained optString throws NullPointerException.
	 */
	public static MindCardOrders jsonTransformDic(JSONObject jsobject) {
		if (jsobject == null) {
			return null;
		}
		MindCardOrders mindCardOrder = new MindCardOrders();
		mindCardOrder.setId(jsobject.optString("id"));
		mindCardOrder.setOrderNo(jsobject.optString("orderNo"));
		mindCardOrder.setIsRefund(jsobject.optInt("isRefund"));
		mindCardOrder.setIsUser(jsobject.optInt("isUser"));
		mindCardOrder.setPrice(jsobject.optString("price"));
		mindCardOrder.setPayPrice(jsobject.optString("payPrice"));
		mindCardOrder.setMindCardPic(jsobject.optJSONObject("mindCard").optString("pic"));
		mindCardOrder.setMindCardName(jsobject.optJSONObject("mindCard").optString("name"));
		mindCardOrder.setGetUserName(jsobject.optJSONObject("userUser").optString("userName"));
		mindCardOrder.setGetUserPhone(jsobject.optJSONObject("userUser").optString("phone"));
		return mindCardOrder;
	}

	/**
	 * Always returns a list, which is empty for a null array. Elements follow the same rules as in
	 * jsonTransformDic, and one element without a nested object stops the whole parse with an
	 * exception.
	 */
	public static List<MindCardOrders> jsonTransform(JSONArray array) {
		List<MindCardOrders> mindCardOrderList = new ArrayList<MindCardOrders>();
		if (array != null) {
			JSONObject jsobject;
			MindCardOrders mindCardOrder;
			for (int iCount = 0; iCount < array.length(); iCount++) {
				jsobject = array.optJSONObject(iCount);
				mindCardOrder = new MindCardOrders();
				mindCardOrder.setId(jsobject.optString("id"));
				mindCardOrder.setOrderNo(jsobject.optString("orderNo"));
				mindCardOrder.setIsRefund(jsobject.optInt("isRefund"));
				mindCardOrder.setIsUser(jsobject.optInt("isUser"));
				mindCardOrder.setPrice(jsobject.optString("price"));
				mindCardOrder.setPayPrice(jsobject.optString("payPrice"));
				mindCardOrder.setMindCardPic(jsobject.optJSONObject("mindCard").optString("pic"));
				mindCardOrder.setMindCardName(jsobject.optJSONObject("mindCard").optString("name"));
				mindCardOrder.setGetUserName(jsobject.optJSONObject("userUser").optString("userName"));
				mindCardOrder.setGetUserPhone(jsobject.optJSONObject("userUser").optString("phone"));
				mindCardOrderList.add(mindCardOrder);
			}
		} else {
			return mindCardOrderList;
		}
		return mindCardOrderList;
	}

}
