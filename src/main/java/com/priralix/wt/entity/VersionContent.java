/*
 * Serializable entry of version update content with an ID, its text and two flags marking whether
 * it is first or last; the accessors carry a Version or Is prefix.
 */
package com.priralix.wt.entity;

import java.io.Serializable;

/**
 * 版本更新内容实体类
 * 
 */
public class VersionContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private boolean isFirst;
	private boolean isLast;

	/**
	 * Leaves id and content null and both flags false until the setters run.
	 */
	public VersionContent() {

	}

	public VersionContent(String id, String content, boolean isFirst, boolean isLast) {

		this.id = id;
		this.content = content;
		this.isFirst = isFirst;
		this.isLast = isLast;
	}

	public String getVersionId() {
		return this.id;
	}

	public void setVersionId(String id) {
		this.id = id;
	}

	public String getVersionContent() {
		return this.content;
	}

	public void setVersionContent(String content) {
		this.content = content;
	}

	public boolean getIsFirst() {
		return this.isFirst;
	}

	public void setIsFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public boolean getIsLast() {
		return this.isLast;
	}

	public void setIsLast(boolean isLast) {
		this.isLast = isLast;
	}

}
