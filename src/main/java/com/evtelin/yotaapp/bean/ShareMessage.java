/*
 * Bundles the values a share action needs: title, description, link, image URL, type and data URL.
 */
package com.evtelin.yotaapp.bean;

public class ShareMessage {
	public static enum TypeEnum{
		link,image
	}
	private String title;
	private String desc;
	private String link;
	private String imgUrl;
	/**
	 * type is a String; TypeEnum is not used to check it here.
	 */
	private String type;
	private String dataUrl;
	
	public String getTitle() {
		return title;
	}
	public String getDesc() {
		return desc;
	}
	public String getLink() {
		return link;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getType() {
		return type;
	}
	public String getDataUrl() {
		return dataUrl;
	}
	
	/**
	 * Parses no JSON despite its name; it copies the six arguments as given, nulls included.
	 */
	public static ShareMessage jsonTransform(String title,String desc,String link,String imgUrl,String type,String dataUrl){
		ShareMessage shareMessage=new ShareMessage();
		shareMessage.title=title;
		shareMessage.desc=desc;
		shareMessage.link=link;
		shareMessage.imgUrl=imgUrl;
		shareMessage.type=type;
		shareMessage.dataUrl=dataUrl;
		return shareMessage;
	}
}
