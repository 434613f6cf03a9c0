/*
 * Holds one address-library entry, either parsed from a JSON array or built through its setters.
 */
package com.evtelin.yotaapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressLib implements Serializable {
	private Long id;
	private String name;
	private String addressLibs;
	/**
	 * Defaults to true and jsonTransform never sets it, so only setCanSelectMap can turn it off.
	 */
	private boolean canSelectMap = true;
	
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
	public String getAddressLibs() {
		return addressLibs;
	}
	public void setAddressLibs(String addressLibs) {
		this.addressLibs = addressLibs;
	}
	public boolean isCanSelectMap() {
		return canSelectMap;
	}
	public void setCanSelectMap(boolean canSelectMap) {
		this.canSelectMap = canSelectMap;
	}
	
	/**
	 * A null array gives an empty list; each element yields one entry, in order.
	 */
	public static List<AddressLib> jsonTransform(JSONArray jsonArray){
		List<AddressLib> list=new ArrayList<AddressLib>();
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				JSONObject json=jsonArray.optJSONObject(i);
				AddressLib addressLib=new AddressLib();
				// optLong yields 0 for a missing id, which is boxed into a non-null Long.
				addressLib.setId(json.optLong("id"));
				addressLib.setName(json.optString("name"));
				addressLib.setAddressLibs(json.optString("addressLibs"));
				list.add(addressLib);
			}
		}
		return list;
	}
}
