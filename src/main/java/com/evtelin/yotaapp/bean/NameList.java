/*
 * Groups a name, a style, a bannel and a list of TeacherContent, written only through setters.
 */
package com.evtelin.yotaapp.bean;

import java.util.List;

public class NameList {
	private String name;
	private int style;
	private String bannel;
	private List<TeacherContent> list;
	
	public void setName(String name) {
		this.name = name;
	}
	public void setStyle(int style) {
		this.style = style;
	}
	public void setBannel(String bannel) {
		this.bannel = bannel;
	}
	public void setList(List<TeacherContent> list) {
		this.list = list;
	}
}
