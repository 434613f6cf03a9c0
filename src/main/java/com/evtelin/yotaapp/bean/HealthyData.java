/*
 * Wraps a single weight value parsed from a JSON object, kept as text.
 */
package com.evtelin.yotaapp.bean;

import org.json.JSONObject;

public class HealthyData {
	private String weight;
	
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	
	/**
	 * A null object returns null rather than an empty instance, so callers must check the result.
	 */
	public static HealthyData jsonTransform(JSONObject json){
		if(json==null){
			return null;
		}
		HealthyData healthyData=new HealthyData();
		// "0" means no weight recorded.
		healthyData.setWeight(json.optString("weight","0"));
		return healthyData;
	}
}
