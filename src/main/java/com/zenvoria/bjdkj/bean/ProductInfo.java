/*
 * Carries one product record as a serializable bean of plain fields with getters and setters and
 * no logic. Several accessor names differ in case from their fields: getEDate for edate, getStime
 * for sTime, getCid for cId, getHandLid for HandLid. Reflection or bean introspection therefore
 * sees the accessor names rather than the field names.
 */
package com.zenvoria.bjdkj.bean;

import java.io.Serializable;

public class ProductInfo implements Serializable {
	/**
	 * A fixed value lets serialized instances still deserialize after compatible field changes.
	 * Changing it makes data serialized earlier unreadable by this class.
	 */
	private static final long serialVersionUID = 1L;
	// id 標識符 imageString 封面
	private String Lid;
	private String LidNext;
	private String ischeckName;
	private String pid;
	private String cId;
	private String chId;
	/**
	 * edate is an int while sTime is a String, so the two time-like values use different forms.
	 */
	private int edate;
	private int paymentType;
	private int point;

	private String channelString;
	private String content;
	private String idString;
	private String imageString;
	private String titleString;
	private String priceString;
	private String typeString;
	private String labelString;
	private String sTime;
	/**
	 * The rejectReason and HandLid fields are declared further down. Order does not matter in
	 * Java, and both read null until set.
	 */
	public String getRejectReason() {
		return rejectReason;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}

	private String HandLid;
	private String rejectReason;
	
	public String getHandLid() {
		return HandLid;
	}

	public void setHandLid(String handLid) {
		HandLid = handLid;
	}

	public int getEDate() {
		return edate;
	}

	public void setEDate(int edate) {
		this.edate = edate;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getStime() {
		return sTime;
	}

	public void setStime(String sTime) {
		this.sTime = sTime;
	}

	/**
	 * ischeck is an int defaulting to 0. It is stored apart from ischeckName, and neither setter
	 * updates the other.
	 */
	private int ischeck;

	public int getIscheck() {
		return ischeck;
	}

	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}

	public String getCid() {
		return cId;
	}

	public void setCid(String cId) {
		this.cId = cId;
	}

	public String getChid() {
		return chId;
	}

	public void setChid(String chId) {
		this.chId = chId;
	}

	public String getLid() {
		return Lid;
	}

	public void setLid(String lid) {
		this.Lid = lid;
	}

	public String getLidNext() {
		return LidNext;
	}

	public void setLidNext(String lidNext) {
		this.LidNext = lidNext;
	}

	public String getIscheckName() {
		return ischeckName;
	}

	public void setIscheckName(String ischeckName) {
		this.ischeckName = ischeckName;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getChannelString() {
		return channelString;
	}

	public void setChannelString(String channelString) {
		this.channelString = channelString;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIdString() {
		return idString;
	}

	public void setIdString(String idString) {
		this.idString = idString;
	}

	public String getImageString() {
		return imageString;
	}

	public void setImageString(String imageString) {
		this.imageString = imageString;
	}

	public String getTitleString() {
		return titleString;
	}

	public void setTitleString(String titleString) {
		this.titleString = titleString;
	}

	public String getPriceString() {
		return priceString;
	}

	public void setPriceString(String priceString) {
		this.priceString = priceString;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	public String getLabelString() {
		return labelString;
	}

	public void setLabelString(String labelString) {
		this.labelString = labelString;
	}

}
