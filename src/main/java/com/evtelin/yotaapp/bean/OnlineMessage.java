/*
 * Holds one chat message, set and read through accessors; nothing here parses JSON.
 */
package com.evtelin.yotaapp.bean;

public class OnlineMessage {
	/**
	 * Both enums sit beside the int fields style and messageStyle; no conversion between them is
	 * made in this class.
	 */
	public static enum styleEnum{
		user,system
	}
	public static enum messageStyleEnum{
		word,image
	}
	/**
	 * id has a setter but no getter.
	 */
	private Long id;
	private int style;
	private String content;
	private String userName;
	private String header;
	/**
	 * The image dimensions stay 0 until set.
	 */
	private int image_height;
	private int image_width;
	private int messageStyle;
	private String groupTime;
	
	public void setId(Long id) {
		this.id = id;
	}
	public int getStyle() {
		return style;
	}
	public void setStyle(int style) {
		this.style = style;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public int getImage_height() {
		return image_height;
	}
	public void setImage_height(int image_height) {
		this.image_height = image_height;
	}
	public int getImage_width() {
		return image_width;
	}
	public void setImage_width(int image_width) {
		this.image_width = image_width;
	}
	public int getMessageStyle() {
		return messageStyle;
	}
	public void setMessageStyle(int messageStyle) {
		this.messageStyle = messageStyle;
	}
	public String getGroupTime() {
		return groupTime;
	}
	public void setGroupTime(String groupTime) {
		this.groupTime = groupTime;
	}
}
