/*
 * Serializable product line: a picture, a name, a BigDecimal unitPrice, a mealStyle code, and a
 * balance kept as text.
 */
package com.evtelin.yotaapp.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrdersProducts implements Serializable {
	private String pic;
	private String name;
	private BigDecimal unitPrice;
	private int mealStyle;
	/**
	 * balance is a String while unitPrice is a BigDecimal; nothing here converts between them.
	 */
	private String balance;
	
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public BigDecimal getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}
	public int getMealStyle() {
		return mealStyle;
	}
	public void setMealStyle(int mealStyle) {
		this.mealStyle = mealStyle;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
}
