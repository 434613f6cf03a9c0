/*
 * Holds one delivery address parsed from a server JSON array. jsonTransform is the only writer: it
 * fills every field from the matching key of each element, and the getters expose the values
 * read-only afterwards.
 */
package com.evtelin.yotaapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Address implements Serializable {
	private String id;
	private String userName;
	private String phone;
	private String address;
	private String addressLib;
	/**
	 * Boxed, but jsonTransform stores optLong's 0 when the key is missing, so parsed addresses
	 * never hold null here.
	 */
	private Long addressLibId;
	private String addressLibName;
	private int isEnable;
	
	public String getId() {
		return id;
	}
	public String getUserName() {
		return userName;
	}
	public String getPhone() {
		return phone;
	}
	public String getAddress() {
		return address;
	}
	public String getAddressLib() {
		return addressLib;
	}
	public Long getAddressLibId() {
		return addressLibId;
	}
	public String getAddressLibName() {
		return addressLibName;
	}
	public int getIsEnable() {
		return isEnable;
	}
	
	/**
	 * A null array gives an empty list, never null; the order of elements is kept.
	 */
	public static List<Address> jsonTransform(JSONArray jsonArray){
		List<Address> list=new ArrayList<Address>();
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				JSONObject json=jsonArray.optJSONObject(i);
				Address address=new Address();
				address.id=json.optString("id");
				address.userName=json.optString("userName");
				address.phone=json.optString("phone");
				address.address=json.optString("address");
				address.addressLib=json.optString("addressLib");
				address.addressLibId=json.optLong("addressLibId");
				address.addressLibName=json.optString("addressLibName");
				// Missing isEnable becomes 0 through optInt; missing strings become empty.
				address.isEnable=json.optInt("isEnable");
				list.add(address);
			}
		}
		return list;
	}
}
