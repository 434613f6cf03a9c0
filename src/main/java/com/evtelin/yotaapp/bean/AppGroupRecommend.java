/*
 * Carries one recommendation entry filled through setters. No getter exists, so nothing in this
 * class reads the values back.
 */
package com.evtelin.yotaapp.bean;

public class AppGroupRecommend {
	private int style;
	private Long id;
	private String bannel;
	private int recommendStyle;
	private String recommendValue;
	private String title;
	private String des;
	private String jump;
	
	public void setStyle(int style) {
		this.style = style;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setBannel(String bannel) {
		this.bannel = bannel;
	}
	public void setRecommendStyle(int recommendStyle) {
		this.recommendStyle = recommendStyle;
	}
	public void setRecommendValue(String recommendValue) {
		this.recommendValue = recommendValue;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public void setJump(String jump) {
		this.jump = jump;
	}
}
