package com.priralix.wt.entity;

import java.io.Serializable;

/**
 * The WeChat profile of a WeChat sign-in, handed to TiedInfoActivity as extra "weixinInfo" to bind
 * it to an account or create one.
 */
public class WeiXinInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String unionid;
	private String openid;
	private String name;
	private String gender;
	private String picUrl;

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
