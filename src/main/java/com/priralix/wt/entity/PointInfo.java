package com.priralix.wt.entity;

/**
 * A points package (Gson: field names are the JSON keys): name = price in yuan, account = bonus in
 * yuan, point = points.
 */
public class PointInfo {

	private String name;
	private String account;
	private String point;

	public String getName() {
		return name;
	}

	public String getAccount() {
		return account;
	}

	public String getPoint() {
		return point;
	}
}
