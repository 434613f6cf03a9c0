/*
 * Serializable holder of a year-month label, a week count and an untyped list that starts empty.
 */
package com.evtelin.yotaapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlanMonth implements Serializable {
	private String yearMonth;
	private int weekCount;
	/**
	 * A raw List, so element types are not checked at compile time.
	 */
	private List array=new ArrayList();
	
	public String getYearMonth() {
		return yearMonth;
	}
	public void setYearMonth(String yearMonth) {
		this.yearMonth = yearMonth;
	}
	public int getWeekCount() {
		return weekCount;
	}
	public void setWeekCount(int weekCount) {
		this.weekCount = weekCount;
	}	
	public List getArray() {
		return array;
	}
	public void setArray(List array) {
		this.array = array;
	}
}
