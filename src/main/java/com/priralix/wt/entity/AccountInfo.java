package com.priralix.wt.entity;

/**
 * A row of the points ledger (Gson: field names are the JSON keys): record = points, pname =
 * product (spending rows only).
 */
public class AccountInfo {

	private String record;
	private String name;
	private String pname;
	private String createTime;

	public String getRecord() {
		return record;
	}

	public String getName() {
		return name;
	}

	public String getPname() {
		return pname;
	}

	public String getCreateTime() {
		return createTime;
	}
}
