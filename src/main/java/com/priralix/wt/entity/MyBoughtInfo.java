package com.priralix.wt.entity;

import java.io.Serializable;

/**
 * An order of the user (Gson: field names are the JSON keys). payStyle 1 = cash, else points.
 * isPick is the row's tick in invoice mode, set on the phone only. Passed to OrderInfoActivity in
 * a Bundle.
 */
public class MyBoughtInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String orderId;
	private String oid;
	private String pid;
	private String cName;
	private String titleString;
	private String typeName;
	private String sDate;
	private String eDate;
	private int payStyle;
	private String price;
	private String point;
	private String imageString;
	private boolean isPick;

	public String getId() {
		return id;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOid() {
		return oid;
	}

	public String getPid() {
		return pid;
	}

	public String getCName() {
		return cName;
	}

	public String getTitleString() {
		return titleString;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getSDate() {
		return sDate;
	}

	public String getEDate() {
		return eDate;
	}

	public int getPayStyle() {
		return payStyle;
	}

	public String getPrice() {
		return price;
	}

	public String getPoint() {
		return point;
	}

	public String getImageString() {
		return imageString;
	}

	public boolean getIsPick() {
		return isPick;
	}

	public void setIsPick(boolean isPick) {
		this.isPick = isPick;
	}
}
