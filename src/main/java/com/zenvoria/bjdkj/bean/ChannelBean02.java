package com.zenvoria.bjdkj.bean;

/**
 * A product row of a channel (Gson: field names are the JSON keys). payment: 0 = cash or points, 1
 * = cash only, 2 = points only.
 */
public class ChannelBean02 {

	private int id;
	private String name;
	private String cover;
	private String cName;
	private String typeName;
	private String propertyName;
	private int payment;
	private String price;
	private int point;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCover() {
		return cover;
	}

	public String getCName() {
		return cName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public int getPayment() {
		return payment;
	}

	public String getPrice() {
		return price;
	}

	public int getPoint() {
		return point;
	}
}
