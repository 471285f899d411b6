package com.priralix.wt.entity;

/**
 * An order of a product sold in the user's channel (Gson: field names are the JSON keys). payStyle
 * 1 = cash, else points.
 */
public class MySaleInfo {

	private String orderId;
	private String pid;
	private String titleString;
	private String price;
	private int payStyle;
	private String sDate;
	private String mid;
	private String terminal;
	private String imageString;

	public String getOrderId() {
		return orderId;
	}

	public String getPid() {
		return pid;
	}

	public String getTitleString() {
		return titleString;
	}

	public String getPrice() {
		return price;
	}

	public int getPayStyle() {
		return payStyle;
	}

	public String getSDate() {
		return sDate;
	}

	public String getMid() {
		return mid;
	}

	public String getTerminal() {
		return terminal;
	}

	public String getImageString() {
		return imageString;
	}
}
