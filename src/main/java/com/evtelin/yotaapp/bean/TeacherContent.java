/*
 * Models a content item with a title, media links, text and counters, and builds it from JSON,
 * either one object or an array of them. The array overload passes each element to the
 * single-object overload and collects the results. It returns an empty list for a null array.
 * Missing keys take the org.json defaults of empty text and zero.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherContent {
	private Long id;
	private String title;
	private String bannel;
	private String video;
	private String des;
	private String content;
	/**
	 * Not read by the parser, so a parsed item keeps teacherId null unless a caller sets it.
	 */
	private Long teacherId;
	private int pointNumbers;
	private int remarkNumbers;
	/**
	 * Also not read by the parser; a parsed item has 0 here.
	 */
	private int isDelete;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBannel() {
		return bannel;
	}
	public void setBannel(String bannel) {
		this.bannel = bannel;
	}	
	public int getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
	
	
	public Long getTeacherId() {
		return teacherId;
	}
	public void setTeacherId(Long teacherId) {
		this.teacherId = teacherId;
	}
	public static TeacherContent jsonTransform(JSONObject json){
		TeacherContent teacherContent=new TeacherContent();
		// optLong gives 0 when "id" is missing, so id is never null after parsing.
		teacherContent.setId(json.optLong("id"));
		teacherContent.setTitle(json.optString("title"));
		teacherContent.setBannel(json.optString("bannel"));
		teacherContent.setVideo(json.optString("video"));
		teacherContent.setDes(json.optString("des"));
		teacherContent.setContent(json.optString("content"));
		teacherContent.setPointNumbers(json.optInt("pointNumbers"));
		teacherContent.setRemarkNumbers(json.optInt("remarkNumbers"));
		return teacherContent;
	}
	
	public static List<TeacherContent> jsonTransform(JSONArray jsonArray){
		List<TeacherContent> list=new ArrayList<TeacherContent>();
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				// Each element must be a JSON object; a null from optJSONObject makes the
				// single-object overload throw.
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
