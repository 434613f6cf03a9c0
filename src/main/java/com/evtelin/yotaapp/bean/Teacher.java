/*
 * Models a teacher profile and builds it from JSON, either one object or an array of them. The
 * array overload passes each element to the single-object overload and collects the results,
 * returning an empty list for a null array. Missing keys take the org.json defaults: empty text,
 * and zero for the numbers and the boxed ids.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Teacher {
	public static enum styleEnum{
		teacher,dietitian
	}
	/**
	 * Never null after parsing, since optLong gives 0 for a missing key; the same holds for
	 * appGroupId.
	 */
	private Long id;
	private String name;
	private String header;
	private String work;
	private String des;
	private String styleCategory;//类别
	private int pointNumbers;
	private int remarkNumbers;
	private String background;
	/**
	 * Stored as the int read from "style"; the parser does not map it to styleEnum.
	 */
	private int style;
	private Long appGroupId;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public int getStyle() {
		return style;
	}
	public void setStyle(int style) {
		this.style = style;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public String getWork() {
		return work;
	}
	public void setWork(String work) {
		this.work = work;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public int getPointNumbers() {
		return pointNumbers;
	}
	public void setPointNumbers(int pointNumbers) {
		this.pointNumbers = pointNumbers;
	}
	public int getRemarkNumbers() {
		return remarkNumbers;
	}
	public void setRemarkNumbers(int remarkNumbers) {
		this.remarkNumbers = remarkNumbers;
	}
	public String getStyleCategory() {
		return styleCategory;
	}
	public void setStyleCategory(String styleCategory) {
		this.styleCategory = styleCategory;
	}
	public String getBackground() {
		return background;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	
	
	public Long getAppGroupId() {
		return appGroupId;
	}
	public void setAppGroupId(Long appGroupId) {
		this.appGroupId = appGroupId;
	}

	/**
	 * json must not be null, since every line dereferences it.
	 */
	public static Teacher jsonTransform(JSONObject json){
		Teacher teacher=new Teacher();
		teacher.setId(json.optLong("id"));
		teacher.setStyle(json.optInt("style"));
		teacher.setName(json.optString("name"));
		teacher.setHeader(json.optString("header"));
		teacher.setWork(json.optString("work"));
		teacher.setDes(json.optString("des"));
		teacher.setAppGroupId(json.optLong("appGroupId"));
		teacher.setStyleCategory(json.optString("styleCategory"));
		teacher.setBackground(json.optString("background"));
		teacher.setPointNumbers(json.optInt("pointNumbers"));
		teacher.setRemarkNumbers(json.optInt("remarkNumbers"));
		return teacher;
		
	}
	
	public static List<Teacher> jsonTransform(JSONArray jsonArray){
		List<Teacher> list=new ArrayList<Teacher>();
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				// A non-object element gives null here, which the single-object overload cannot
				// accept.
				JSONObject json=jsonArray.optJSONObject(i);				
				list.add(jsonTransform(json));
			}
			return list;
		}
		else{
			return list;
		}
	}
}
