/*
 * Holds one popup's data, an int close setting, a picture address and a target address, through
 * plain getters and setters.
 */
package com.evtelin.yotaapp.bean;

public class WindowPopup {
	private int canClose;
	private String pic;
	private String url;
	
	public int getCanClose() {
		return canClose;
	}
	public void setCanClose(int canClose) {
		this.canClose = canClose;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
