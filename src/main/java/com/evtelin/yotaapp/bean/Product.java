/*
 * Models a product with text fields, a point count and an optional chef, and builds products from
 * a JSON array. For each element the parser copies the scalar keys. When a nested "chef" object
 * exists, it builds a Chef from that object's id, name and header. A null array gives an empty
 * list.
 */
package com.evtelin.yotaapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product implements Serializable{
 	/**
 	 * Boxed, but the parser sets it with optLong, so a parsed product has id 0 rather than null
 	 * when the key is missing.
 	 */
 	private Long id;
 	private String name;
 	private String introduction;
 	private String weixinPic;
 	private String weixinbannel;
 	private String aliasName;
 	/**
 	 * Kept as text; the parser does not convert it to a number.
 	 */
 	private String stairsPrice;
 	private int pointNumbers;
 	private String pic;
 	/**
 	 * Null when the element has no "chef" object.
 	 */
 	private Chef chef;
	
 	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getWeixinPic() {
		return weixinPic;
	}
	
	public void setWeixinPic(String weixinPic) {
		this.weixinPic = weixinPic;
	}
	public String getWeixinbannel() {
		return weixinbannel;
	}
	public void setWeixinbannel(String weixinbannel) {
		this.weixinbannel = weixinbannel;
	}
	public String getAliasName() {
		return aliasName;
	}
	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}
	public String getStairsPrice() {
		return stairsPrice;
	}
	public void setStairsPrice(String stairsPrice) {
		this.stairsPrice = stairsPrice;
	}
	public int getPointNumbers() {
		return pointNumbers;
	}
	public void setPointNumbers(int pointNumbers) {
		this.pointNumbers = pointNumbers;
	}
	public Chef getChef() {
		return chef;
	}
	public void setChef(Chef chef) {
		this.chef = chef;
	}
	
	
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public static List<Product> jsonTransform(JSONArray jsonArray){
		List<Product> list=new ArrayList<Product>();
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				// Each element must be a JSON object; otherwise optJSONObject returns null and the
				// reads below throw.
				JSONObject json=jsonArray.optJSONObject(i);
				Product product=new Product();
				product.setId(json.optLong("id"));
				product.setName(json.optString("name"));
				product.setIntroduction(json.optString("introduction"));
				product.setWeixinPic(json.optString("weixinPic"));
				product.setWeixinbannel(json.optString("weixinbannel"));
				product.setAliasName(json.optString("aliasName"));
				product.setStairsPrice(json.optString("stairsPrice"));
				product.setPointNumbers(json.optInt("pointNumbers"));
				product.setPic(json.optString("pic"));
				JSONObject jsonObject=json.optJSONObject("chef");
				if(jsonObject!=null){
					Chef chef=new Chef();
					chef.setId(jsonObject.optString("id"));
					chef.setName(jsonObject.optString("name"));
					chef.setHeader(jsonObject.optString("header"));
					product.setChef(chef);
				}
				list.add(product);
			}
			return list;
		}
		else{
			return list;
		}
	}
}
