/*
 * Serializable pair of a tab's ID and name; the no-argument constructor leaves both null and the
 * two-argument one sets both.
 */
package com.priralix.wt.entity;

import java.io.Serializable;

/**
 * 单个TAB的实体类
 * 
 */
public class SingleEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cid; // 单个TAB的ID
	private String cName; // 单个TAB的名称

	public SingleEntity(){
		
	}
	
	public SingleEntity(String cid, String name) {
		this.cid = cid;
		this.cName = name;
	}

	public String getId() {
		return cid;
	}

	public void setId(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return cName;
	}

	public void setName(String cName) {
		this.cName = cName;
	}
}
