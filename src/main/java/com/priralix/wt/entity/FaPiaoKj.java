package com.priralix.wt.entity;

/**
 * An issued invoice (Gson: field names are the JSON keys), with a copy of its header (title,
 * contact, way = phone, address).
 */
public class FaPiaoKj {

	private String id;
	private String name;
	private String invoice;
	private String inum;
	private String applydate;
	private String title;
	private String contact;
	private String way;
	private String address;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getInvoice() {
		return invoice;
	}

	public String getInum() {
		return inum;
	}

	public String getapplydate() {
		return applydate;
	}

	public String getTitle() {
		return title;
	}

	public String getContact() {
		return contact;
	}

	public String getWay() {
		return way;
	}

	public String getAddress() {
		return address;
	}
}
