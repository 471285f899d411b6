/*
 * Flat record of one lecture together with fields prefixed c and t, filled by Gson from the
 * backend JSON and carried between screens through Java serialization. Gson matches JSON keys to
 * field names exactly, so renaming a field stops it being filled. A key that is missing leaves 0
 * for int fields and null for String fields. Most values can only be read. The five setters, for
 * name, cid, ystatus and the t and c subscription flags, are the only values that callers can
 * change on an instance after it is parsed.
 */
package com.zenvoria.bjdkj.bean;

import java.io.Serializable;

/**
 * A lecture as the backend sends it (Gson: field names are the JSON keys). Two ids: the numeric
 * "id" (getIdString()) and the code "lid" (getLid()). Passed to the lecture fragments in a Bundle.
 */
public class LectureInfo implements Serializable {

	/**
	 * A fixed serialVersionUID lets Java serialization accept instances that were written before
	 * fields were added or removed, instead of rejecting them as incompatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * An int, so a missing or zero id cannot be told apart from an absent one.
	 */
	private int id;
	private String lid;
	private int mid;
	/**
	 * The name begins with m followed by an upper-case letter; Gson fills it only from a JSON key
	 * spelled exactly mUid.
	 */
	private String mUid;
	private String tid;
	private int tMid;
	private int tUserId;
	private String admin;
	private String adminId;
	private String name;
	private String outline;
	private String logo;
	private String bgImg;
	private String file;
	private String path;
	private String stime;
	private int lstatus;
	private String lstatusName;
	private int ptype;
	private String ptypeName;
	private int payment;
	private String price;
	private int point;
	private int lecattr;
	private int miketype;
	private int type;
	private int pstatus;
	private int ischeck;
	private String ischeckName;
	private String status;
	private int count;
	private int chid;
	private String cid;
	private String cName;
	private String cTypeName;
	private String cDescription;
	private String cLogo;
	private String clabelName;
	private String tName;
	private String tEmployer;
	private String tFieldName;
	private String tBrief;
	private String tLogo;
	private int isAuthority;
	private int ystatus;
	private int tIsSubscribe;
	private int cIsSubscribe;
	private int lIsSubscribe;

	/**
	 * Despite its name this returns the numeric id as an int, not text, and returns 0 when the
	 * JSON has no "id".
	 */
	public int getIdString() {
		return id;
	}

	public String getLid() {
		return lid;
	}

	public int getMid() {
		return mid;
	}

	public String getMUid() {
		return mUid;
	}

	public String getTid() {
		return tid;
	}

	public int gettMid() {
		return tMid;
	}

	public int gettUserId() {
		return tUserId;
	}

	public String getAdmin() {
		return admin;
	}

	public String getAdminId() {
		return adminId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOutline() {
		return outline;
	}

	public String getLogo() {
		return logo;
	}

	public String getBgImg() {
		return bgImg;
	}

	public String getFile() {
		return file;
	}

	public String getPath() {
		return path;
	}

	public String getStime() {
		return stime;
	}

	public int getLstatus() {
		return lstatus;
	}

	public String getLstatusName() {
		return lstatusName;
	}

	public int getPtype() {
		return ptype;
	}

	public String getPtypeName() {
		return ptypeName;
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

	public int getLecattr() {
		return lecattr;
	}

	public int getMiketype() {
		return miketype;
	}

	public int getType() {
		return type;
	}

	public int getPstatus() {
		return pstatus;
	}

	public int getIscheck() {
		return ischeck;
	}

	public String getIscheckName() {
		return ischeckName;
	}

	public String getStatus() {
		return status;
	}

	public int getCount() {
		return count;
	}

	public int getChid() {
		return chid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getcName() {
		return cName;
	}

	public String getcTypeName() {
		return cTypeName;
	}

	public String getcDescription() {
		return cDescription;
	}

	public String getcLogo() {
		return cLogo;
	}

	public String getClabelName() {
		return clabelName;
	}

	public String gettName() {
		return tName;
	}

	public String gettEmployer() {
		return tEmployer;
	}

	public String gettFieldName() {
		return tFieldName;
	}

	public String gettBrief() {
		return tBrief;
	}

	public String gettLogo() {
		return tLogo;
	}

	public int getIsAuthority() {
		return isAuthority;
	}

	public int getYstatus() {
		return ystatus;
	}

	/**
	 * The setter lets a screen record a new ystatus locally after an action, without parsing a
	 * fresh copy from the server.
	 */
	public void setYstatus(int ystatus) {
		this.ystatus = ystatus;
	}

	public int gettIsSubscribe() {
		return tIsSubscribe;
	}

	public void settIsSubscribe(int tIsSubscribe) {
		this.tIsSubscribe = tIsSubscribe;
	}

	public int getcIsSubscribe() {
		return cIsSubscribe;
	}

	public void setcIsSubscribe(int cIsSubscribe) {
		this.cIsSubscribe = cIsSubscribe;
	}

	/**
	 * Unlike the t and c flags, this flag has no setter, so it only holds what was parsed.
	 */
	public int getlIsSubscribe() {
		return lIsSubscribe;
	}
}
