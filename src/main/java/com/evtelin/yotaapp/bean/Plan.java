/*
 * Models a plan with its text, counters, optional expert and tag list, and builds plans from a
 * JSON array. For each element the parser first copies the scalar keys. It then builds an Expert
 * from the nested "expert" object and a PlanTag list from the nested "planTagList" array, each
 * only when present. A null array gives an empty list.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plan {
	private String id;
	private String title;
	private String header;
	private String wordSummary;
	private String textSummary;
	private String expertId;
	private int pointNumbers;
	private int remarkNumbers;
	/**
	 * Stays null when the JSON element has no "expert" object.
	 */
	private Expert expert;
	/**
	 * Not initialised, so it is null unless the element has a "planTagList" array; an empty array
	 * gives an empty list.
	 */
	private List<PlanTag> planTagList;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public String getWordSummary() {
		return wordSummary;
	}
	public void setWordSummary(String wordSummary) {
		this.wordSummary = wordSummary;
	}
	public String getTextSummary() {
		return textSummary;
	}
	public void setTextSummary(String textSummary) {
		this.textSummary = textSummary;
	}
	public String getExpertId() {
		return expertId;
	}
	public void setExpertId(String expertId) {
		this.expertId = expertId;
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
	public Expert getExpert() {
		return expert;
	}
	public void setExpert(Expert expert) {
		this.expert = expert;
	}	
	public List<PlanTag> getPlanTagList() {
		return planTagList;
	}
	public void setPlanTagList(List<PlanTag> planTagList) {
		this.planTagList = planTagList;
	}
    public static List<Plan> jsonTransform(JSONArray jsonArray){
    	List<Plan> list=new ArrayList<Plan>();
    	if(jsonArray!=null){
    		for(int i=0;i<jsonArray.length();i++){
    			// Each element must be a JSON object, or the reads below throw on null.
    			JSONObject json=jsonArray.optJSONObject(i);    			
    			Plan plan=new Plan();
    			// optString turns a numeric id into its text, so ids stay strings here.
    			plan.setId(json.optString("id"));
    			plan.setTitle(json.optString("title"));
    			plan.setHeader(json.optString("header"));
    			plan.setWordSummary(json.optString("wordSummary"));
    			plan.setTextSummary(json.optString("textSummary"));
    			plan.setExpertId(json.optString("expertId"));    			
    			plan.setPointNumbers(json.optInt("pointNumbers"));
    			plan.setRemarkNumbers(json.optInt("remarkNumbers"));
    			JSONObject jsonObject=json.optJSONObject("expert");
    			if(jsonObject!=null){
    				Expert expert=new Expert();
    				expert.setId(jsonObject.optString("id"));
    				expert.setName(jsonObject.optString("name"));
    				expert.setHeader(jsonObject.optString("header"));  
    				plan.setExpert(expert);
    			}
    			JSONArray planTagJsonArray=json.optJSONArray("planTagList");
    			if(planTagJsonArray!=null){
    				List<PlanTag> planTagList=new ArrayList<PlanTag>();
    				// The list is attached before it is filled; the tags added below land in this
    				// same list object.
    				plan.setPlanTagList(planTagList);
    				for(int j=0;j<planTagJsonArray.length();j++){
    					// The expert object is read by now, so the variable is reused for each tag
    					// entry, which must be a JSON object.
    					jsonObject=planTagJsonArray.optJSONObject(j);
    					PlanTag planTag=new PlanTag();
    					planTag.setId(jsonObject.optString("id"));
    					planTag.setPic(jsonObject.optString("pic"));
    					planTag.setTagName(jsonObject.optString("tagName"));
    					planTagList.add(planTag);
    				}    				
    			}
    			list.add(plan);
    		}
    		return list;
    	}
    	else{
    		return list;
    	}
    }
}
