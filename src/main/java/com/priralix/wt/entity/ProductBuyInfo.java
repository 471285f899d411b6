/*
 * A plain mutable holder: each field is set by its own setter and read back unchanged through its
 * getter, with no check or conversion in between.
 */
package com.priralix.wt.entity;

/**
 * A bought product row, filled by hand from the JSON. ptype holds the product's property; payment
 * 0/1/2 = cash or points / cash only / points only.
 */
public class ProductBuyInfo {

	private String idString;
	private String pid;
	private String imageString;
	/**
	 * The price is kept as text, so any arithmetic on it needs parsing first.
	 */
	private String priceString;
	private String titleString;
	private String typeString;
	private String date;
	private String pName;
	/**
	 * Like payment, ptype is an int that reads 0 until it is set.
	 */
	private int ptype;
	private String cid;
	/**
	 * Points are text as well, held apart from priceString so that each payment way has its own
	 * amount.
	 */
	private String point;
	/**
	 * An unset payment defaults to 0, which reads as "cash or points".
	 */
	private int payment;

	public String getIdString() {
		return idString;
	}

	public void setIdString(String idString) {
		this.idString = idString;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getImageString() {
		return imageString;
	}

	public void setImageString(String imageString) {
		this.imageString = imageString;
	}

	public String getPriceString() {
		return priceString;
	}

	public void setPriceString(String priceString) {
		this.priceString = priceString;
	}

	public String getTitleString() {
		return titleString;
	}

	public void setTitleString(String titleString) {
		this.titleString = titleString;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPName() {
		return pName;
	}

	public void setPName(String pName) {
		this.pName = pName;
	}

	public int getPtype() {
		return ptype;
	}

	public void setPtype(int ptype) {
		this.ptype = ptype;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public int getPayment() {
		return payment;
	}

	/**
	 * There is no range check: a value outside 0 to 2 is stored as given.
	 */
	public void setPayment(int payment) {
		this.payment = payment;
	}
}
