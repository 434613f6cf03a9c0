/*
 * Turns a JSON array of experts into Expert beans, each with text fields and an optional list of
 * Plan entries read from its nested "planList" array. Every field, including the two counts, is
 * stored as a string, so numeric JSON values arrive as their text form.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专家
 * 
 */
public class Expert {

	private String id;
	private String name;
	private String header;
	private String summary;
	/**
	 * Kept as a string because it is read with optString, so 12 in the JSON becomes "12".
	 */
	private String tocalPointNumbers;
	private String tocalRemarkNumbers;
	/**
	 * Null when the JSON has no "planList" array, and an empty list when the array is present but
	 * empty, so callers need a null check.
	 */
	private List<Plan> planList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTocalPointNumbers() {
		return tocalPointNumbers;
	}

	public void setTocalPointNumbers(String tocalPointNumbers) {
		this.tocalPointNumbers = tocalPointNumbers;
	}

	public String getTocalRemarkNumbers() {
		return tocalRemarkNumbers;
	}

	public void setTocalRemarkNumbers(String tocalRemarkNumbers) {
		this.tocalRemarkNumbers = tocalRemarkNumbers;
	}

	public List<Plan> getPlanList() {
		return planList;
	}

	public void setPlanList(List<Plan> planList) {
		this.planList = planList;
	}

	/**
	 * Returns an empty list for a null array. Each top-level element and each plan element must be
	 * a JSON object.
	 */
	public static List<Expert> jsonTransform(JSONArray jsonArray) {
		List<Expert> experts = new ArrayList<Expert>();
		if (jsonArray != null) {
			JSONObject jsonObject;
			Expert expert;
			JSONArray planListJSONArray;
			JSONObject planJSONObject;
			List<Plan> planList;
			Plan plan;
			for (int iCount = 0; iCount < jsonArray.length(); iCount++) {
				jsonObject = jsonArray.optJSONObject(iCount);
				expert = new Expert();
				expert.setId(jsonObject.optString("id"));
				expert.setName(jsonObject.optString("name"));
				expert.setHeader(jsonObject.optString("header"));
				expert.setSummary(jsonObject.optString("summary"));
				expert.setTocalPointNumbers(jsonObject.optString("tocalPointNumbers"));
				expert.setTocalRemarkNumbers(jsonObject.optString("tocalRemarkNumbers"));
				planListJSONArray = jsonObject.optJSONArray("planList");
				if (planListJSONArray != null) {
					planList = new ArrayList<Plan>();
					// The list is attached to the expert before it is filled; this works because
					// the loop then appends to that same list object.
					expert.setPlanList(planList);
					for (int i = 0; i < planListJSONArray.length(); i++) {
						planJSONObject = planListJSONArray.optJSONObject(i);
						plan = new Plan();
						plan.setId(planJSONObject.optString("id"));
						plan.setTitle(planJSONObject.optString("title"));
						plan.setHeader(planJSONObject.optString("header"));
						planList.add(plan);
					}
				}
				experts.add(expert);
			}
		} else {
			return experts;
		}

		return experts;
	}

}
