/*
 * Serializable holder for id, name and header; only name can be read back.
 */
package com.evtelin.yotaapp.bean;

import java.io.Serializable;

public class Chef implements Serializable {
	private String id;
	private String name;
	private String header;
	
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setHeader(String header) {
		this.header = header;
	}
}
