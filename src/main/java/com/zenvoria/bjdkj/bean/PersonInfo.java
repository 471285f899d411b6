/*
 * Plain holder of seven text values, each with a getter and a setter. Nothing is parsed or checked
 * here, so every value is null until it is set and stays as text.
 */
package com.zenvoria.bjdkj.bean;

/**
 * An expert (大咖) row in the expert lists, filled by hand from the JSON; mid is the expert's user
 * id.
 */
public class PersonInfo {

	private String idString;
	private String tid;
	/**
	 * Kept as a String, whereas LectureInfo holds its mid values as ints. Comparing the two needs
	 * a conversion.
	 */
	private String mid;
	private String nameString;
	private String companyString;
	private String fieldString;
	private String imageString;

	public String getIdString() {
		return idString;
	}

	public void setIdString(String idString) {
		this.idString = idString;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getNameString() {
		return nameString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}

	public String getCompanyString() {
		return companyString;
	}

	public void setCompanyString(String companyString) {
		this.companyString = companyString;
	}

	public String getFieldString() {
		return fieldString;
	}

	public void setFieldString(String fieldString) {
		this.fieldString = fieldString;
	}

	public String getImageString() {
		return imageString;
	}

	public void setImageString(String imageString) {
		this.imageString = imageString;
	}
}
