/*
 * Serializable invoice record holding an ID, a heading, a contact name, a contact way and an
 * address, plus a pick flag. The accessor names differ from the fields: getName returns contact
 * and getPhone returns way.
 */
package com.priralix.wt.entity;

import java.io.Serializable;

/**
 * 发票的对象
 * 
 */
public class FaPiaoObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title; // 台头
	private String contact; // 联系人
	private String way; // 联系方式
	private String address; //地址
	/**
	 * Starts false, while the string fields start null until set.
	 */
	private boolean isPick = false; // 是否pick

	public String getFpId() {
		return id;
	}

	public void setFpId(String id) {
		this.id = id;
	}

	public boolean getIsPick() {
		return isPick;
	}

	public void setIsPick(boolean isPick) {
		this.isPick = isPick;
	}

	public String getTaiTou() {
		return title;
	}

	public void setTaiTou(String title) {
		this.title = title;
	}

	public String getName() {
		return contact;
	}

	public void setName(String contact) {
		this.contact = contact;
	}

	public String getPhone() {
		return way;
	}

	public void setPhone(String way) {
		this.way = way;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
