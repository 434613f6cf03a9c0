/*
 * Parses the orders attached to an invoice, one object per array element, and keeps a selection
 * flag that the JSON does not carry.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceOrders {
	private Long id;
	private String orderNo;
	private String createTime;
	private int style;
	private String styleDesc;
	private String price;
	/**
	 * Starts false for every parsed order and changes only through setSelect, so selection exists
	 * only in memory.
	 */
	private boolean select;
	
	public Long getId() {
		return id;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public String getCreateTime() {
		return createTime;
	}
	public int getStyle() {
		return style;
	}
	public String getStyleDesc() {
		return styleDesc;
	}
	public String getPrice() {
		return price;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
	
	public static List<InvoiceOrders> jsonTransform(JSONArray jsonArray){
		List<InvoiceOrders> list=new ArrayList<InvoiceOrders>();
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				JSONObject json=jsonArray.optJSONObject(i);
				InvoiceOrders invoiceOrders=new InvoiceOrders();
				// A missing id becomes 0 and a missing style becomes 0, never null.
				invoiceOrders.id=json.optLong("id");
				invoiceOrders.orderNo=json.optString("orderNo");
				invoiceOrders.createTime=json.optString("createTime");
				invoiceOrders.style=json.optInt("style");
				invoiceOrders.styleDesc=json.optString("styleDesc");
				// price defaults to "0.00" when absent, unlike the other strings, which default to
				// empty.
				invoiceOrders.price=json.optString("price","0.00");
				list.add(invoiceOrders);
			}
		}
		return list;
	}
}
