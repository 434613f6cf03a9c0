/*
 * Holds an id, a picture and a tagName; only tagName has a getter.
 */
package com.evtelin.yotaapp.bean;

public class PlanTag {
	private String id;
	private String pic;
	private String tagName;
	
	public void setId(String id) {
		this.id = id;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
