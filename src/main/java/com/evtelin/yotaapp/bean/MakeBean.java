/*
 * Serializable bundle of ids, date strings, day counts, product details and BigDecimal prices,
 * written only through setters. No getter or calculation is defined here, so any relation between
 * days, dayUserMealPrice and tocalPrice is kept by whoever fills it.
 */
package com.evtelin.yotaapp.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class MakeBean implements Serializable {
	private Long id;
	private Long addressId;
	private String special;
	/**
	 * The dates are plain strings; no format is checked here.
	 */
	private String startDay;
	private String endDay;
	private int days;
	private int userMealDays;
	private Long productsId;
	/**
	 * The prices are BigDecimal, so exact decimal amounts survive serialization without
	 * floating-point rounding.
	 */
	private BigDecimal dayUserMealPrice;
	private BigDecimal tocalPrice;
	private BigDecimal guideTocalPrice;
	private String productPic;
	private String productName;
	
	public void setId(Long id) {
		this.id = id;
	}
	public void setAddressId(Long addressId) {
		this.addressId = addressId;
	}
	public void setSpecial(String special) {
		this.special = special;
	}
	public void setStartDay(String startDay) {
		this.startDay = startDay;
	}
	public void setEndDay(String endDay) {
		this.endDay = endDay;
	}
	public void setDays(int days) {
		this.days = days;
	}
	public void setUserMealDays(int userMealDays) {
		this.userMealDays = userMealDays;
	}
	public void setProductsId(Long productsId) {
		this.productsId = productsId;
	}
	public void setDayUserMealPrice(BigDecimal dayUserMealPrice) {
		this.dayUserMealPrice = dayUserMealPrice;
	}
	public void setTocalPrice(BigDecimal tocalPrice) {
		this.tocalPrice = tocalPrice;
	}
	public void setGuideTocalPrice(BigDecimal guideTocalPrice) {
		this.guideTocalPrice = guideTocalPrice;
	}
	public void setProductPic(String productPic) {
		this.productPic = productPic;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
}
