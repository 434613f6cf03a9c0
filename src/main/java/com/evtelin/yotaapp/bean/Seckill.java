/*
 * Builds one empty Seckill for each array element without reading the element, so the list size
 * always matches the array length; a null array gives an empty list.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * One seckill item of a home-page group. AppGroup keeps the items; no field is read yet.
 */
public class Seckill {
	public static List<Seckill> jsonTransform(JSONArray jsonArray){
		List<Seckill> list=new ArrayList<Seckill>();
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				list.add(new Seckill());
			}
		}
		return list;
	}
}
