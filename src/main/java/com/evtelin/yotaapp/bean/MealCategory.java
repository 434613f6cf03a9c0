/*
 * Parses named groups of products from JSON, one MealCategory per object. Parsing of the products
 * is delegated to Product.jsonTransform.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MealCategory {
	private String name;
	private List<Product> productsArray = new ArrayList<Product>();
	/**
	 * Never filled by jsonTransform; it starts empty and is reachable only through getListData.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	
	public String getName() {
		return name;
	}
	public List<Product> getProductsArray() {
		return productsArray;
	}
	public List<Map<String, Object>> getListData() {
		return listData;
	}
	
	/**
	 * A null object returns null; otherwise the initial empty product list is replaced with the
	 * parsed one.
	 */
	public static MealCategory jsonTransform(JSONObject json){
		if(json==null){
			return null;
		}
		MealCategory mealCategory=new MealCategory();
		mealCategory.name=json.optString("name");
		mealCategory.productsArray=Product.jsonTransform(json.optJSONArray("productsList"));
		return mealCategory;
	}
	
	/**
	 * Calls the single-object overload for each element, so a non-object element adds null to the
	 * result.
	 */
	public static List<MealCategory> jsonTransform(JSONArray jsonArray){
		List<MealCategory> list=new ArrayList<MealCategory>();
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				list.add(jsonTransform(jsonArray.optJSONObject(i)));
			}
		}
		return list;
	}
}
