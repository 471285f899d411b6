/*
 * Holds one record of channel-related data as private fields, with a no-argument constructor and a
 * getter and setter per field, and no logic or validation. Values are set one by one through the
 * setters and read back through the getters. int fields read 0 and String fields read null until
 * they are set.
 */
package com.zenvoria.bjdkj.bean;

/**
 * No setter touches any field but its own, so related values such as a status code and its name
 * string can drift apart unless the caller sets both.
 */
public class ChannelBean01 {
	private int attribute;
	private String cCheckName;
	private String cDescription;
	private int cIsCheck;
	private String cLogo;
	private String cName;
	private String cTypeName;
	private int chid;
	/**
	 * Identifier types are mixed: cid, lid and tid are Strings, while chid, mid, tUserId and id
	 * are ints. Anything filling this bean from JSON must supply the matching type for each.
	 */
	private String cid;
	private int clabel;
	private String clabelName;
	private int count;
	private String ctime;
	private int ctype;
	private int downmic;
	private String etime;
	private String file;
	private int id;
	/**
	 * ischeck and cIsCheck are separate int fields, each with its own name string, and nothing
	 * keeps them in step.
	 */
	private int ischeck;
	private String ischeckName;
	private String label;
	private String label2;
	private String lid;
	private String logo;
	private int lstatus;
	private String lstatusName;
	private int mid;
	private int miketype;
	private String miketypeName;
	private String name;
	private String outline;
	private String path;
	private int payment;
	private String plabel;
	private String plabelName;
	private int point;
	/**
	 * price is kept as a String, so no numeric parsing or format check happens here.
	 */
	private String price;
	private int pstatus;
	private String pstatusName;
	private int ptype;
	private String ptypeName;
	private int rstatus;
	private String rstatusName;
	/**
	 * sdate is an int while ctime, etime and stime are Strings, so time-like values do not share
	 * one representation.
	 */
	private int sdate;
	private int sort;
	private String speakerId;
	private String stime;
	private String tBrief;
	private String tEmployer;
	private String tField;
	private String tFieldName;
	private String tLogo;
	private int tMid;
	private String tName;
	private String tPosition;
	private int tSex;
	private int tUserId;
	private String tid;
	private int type;
	private String typeName;
	
	
	/**
	 * The explicit no-argument constructor does nothing beyond calling super. It lets
	 * reflection-based code create empty instances before filling them through the setters.
	 */
	public ChannelBean01() {
		super();
	}
	public int getAttribute() {
		return attribute;
	}
	/**
	 * Setters store the argument as given, including null for Strings and any int value, with no
	 * range checks.
	 */
	public void setAttribute(int attribute) {
		this.attribute = attribute;
	}
	/**
	 * For fields whose second letter is uppercase, the accessor uppercases the first letter too:
	 * cCheckName becomes getCCheckName. Bean introspection keeps two leading capitals as they are,
	 * so it reports the property as CCheckName and not as the field name. Mappers that match by
	 * field name and those that match by accessor see different keys.
	 */
	public String getCCheckName() {
		return cCheckName;
	}
	public void setCCheckName(String cCheckName) {
		this.cCheckName = cCheckName;
	}
	public String getCDescription() {
		return cDescription;
	}
	public void setCDescription(String cDescription) {
		this.cDescription = cDescription;
	}
	public int getCIsCheck() {
		return cIsCheck;
	}
	public void setCIsCheck(int cIsCheck) {
		this.cIsCheck = cIsCheck;
	}
	public String getCLogo() {
		return cLogo;
	}
	public void setCLogo(String cLogo) {
		this.cLogo = cLogo;
	}
	public String getCName() {
		return cName;
	}
	public void setCName(String cName) {
		this.cName = cName;
	}
	public String getCTypeName() {
		return cTypeName;
	}
	public void setCTypeName(String cTypeName) {
		this.cTypeName = cTypeName;
	}
	public int getChid() {
		return chid;
	}
	public void setChid(int chid) {
		this.chid = chid;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public int getClabel() {
		return clabel;
	}
	public void setClabel(int clabel) {
		this.clabel = clabel;
	}
	public String getClabelName() {
		return clabelName;
	}
	public void setClabelName(String clabelName) {
		this.clabelName = clabelName;
	}
	public int getCount() {
		return count;
	}
	/**
	 * count is a plain int with no link to any other field in this class.
	 */
	public void setCount(int count) {
		this.count = count;
	}
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public int getCtype() {
		return ctype;
	}
	public void setCtype(int ctype) {
		this.ctype = ctype;
	}
	public int getDownmic() {
		return downmic;
	}
	public void setDownmic(int downmic) {
		this.downmic = downmic;
	}
	public String getEtime() {
		return etime;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIscheck() {
		return ischeck;
	}
	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}
	public String getIscheckName() {
		return ischeckName;
	}
	public void setIscheckName(String ischeckName) {
		this.ischeckName = ischeckName;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getLabel2() {
		return label2;
	}
	public void setLabel2(String label2) {
		this.label2 = label2;
	}
	public String getLid() {
		return lid;
	}
	public void setLid(String lid) {
		this.lid = lid;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public int getLstatus() {
		return lstatus;
	}
	/**
	 * lstatus and lstatusName are stored on their own, so setting one never updates the other.
	 */
	public void setLstatus(int lstatus) {
		this.lstatus = lstatus;
	}
	public String getLstatusName() {
		return lstatusName;
	}
	public void setLstatusName(String lstatusName) {
		this.lstatusName = lstatusName;
	}
	public int getMid() {
		return mid;
	}
	public void setMid(int mid) {
		this.mid = mid;
	}
	public int getMiketype() {
		return miketype;
	}
	public void setMiketype(int miketype) {
		this.miketype = miketype;
	}
	public String getMiketypeName() {
		return miketypeName;
	}
	public void setMiketypeName(String miketypeName) {
		this.miketypeName = miketypeName;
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
	public void setOutline(String outline) {
		this.outline = outline;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public int getPayment() {
		return payment;
	}
	public void setPayment(int payment) {
		this.payment = payment;
	}
	public String getPlabel() {
		return plabel;
	}
	public void setPlabel(String plabel) {
		this.plabel = plabel;
	}
	public String getPlabelName() {
		return plabelName;
	}
	public void setPlabelName(String plabelName) {
		this.plabelName = plabelName;
	}
	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getPstatus() {
		return pstatus;
	}
	public void setPstatus(int pstatus) {
		this.pstatus = pstatus;
	}
	public String getPstatusName() {
		return pstatusName;
	}
	public void setPstatusName(String pstatusName) {
		this.pstatusName = pstatusName;
	}
	public int getPtype() {
		return ptype;
	}
	public void setPtype(int ptype) {
		this.ptype = ptype;
	}
	public String getPtypeName() {
		return ptypeName;
	}
	public void setPtypeName(String ptypeName) {
		this.ptypeName = ptypeName;
	}
	public int getRstatus() {
		return rstatus;
	}
	public void setRstatus(int rstatus) {
		this.rstatus = rstatus;
	}
	public String getRstatusName() {
		return rstatusName;
	}
	public void setRstatusName(String rstatusName) {
		this.rstatusName = rstatusName;
	}
	public int getSdate() {
		return sdate;
	}
	public void setSdate(int sdate) {
		this.sdate = sdate;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public String getSpeakerId() {
		return speakerId;
	}
	public void setSpeakerId(String speakerId) {
		this.speakerId = speakerId;
	}
	public String getStime() {
		return stime;
	}
	public void setStime(String stime) {
		this.stime = stime;
	}
	/**
	 * Same naming rule as getCCheckName: the property seen through this accessor is TBrief, while
	 * the field is tBrief.
	 */
	public String getTBrief() {
		return tBrief;
	}
	public void setTBrief(String tBrief) {
		this.tBrief = tBrief;
	}
	public String getTEmployer() {
		return tEmployer;
	}
	public void setTEmployer(String tEmployer) {
		this.tEmployer = tEmployer;
	}
	public String getTField() {
		return tField;
	}
	public void setTField(String tField) {
		this.tField = tField;
	}
	public String getTFieldName() {
		return tFieldName;
	}
	public void setTFieldName(String tFieldName) {
		this.tFieldName = tFieldName;
	}
	public String getTLogo() {
		return tLogo;
	}
	public void setTLogo(String tLogo) {
		this.tLogo = tLogo;
	}
	public int getTMid() {
		return tMid;
	}
	public void setTMid(int tMid) {
		this.tMid = tMid;
	}
	public String getTName() {
		return tName;
	}
	public void setTName(String tName) {
		this.tName = tName;
	}
	public String getTPosition() {
		return tPosition;
	}
	public void setTPosition(String tPosition) {
		this.tPosition = tPosition;
	}
	/**
	 * tSex is a plain int with no range check, so any value set is returned as is.
	 */
	public int getTSex() {
		return tSex;
	}
	public void setTSex(int tSex) {
		this.tSex = tSex;
	}
	public int getTUserId() {
		return tUserId;
	}
	public void setTUserId(int tUserId) {
		this.tUserId = tUserId;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	
	/**
	 * admin is declared below its accessors. Declaration order has no effect in Java, and the
	 * field reads null until setAdmin is called.
	 */
	public String getAdmin() {
		return admin;
	}
	public void setAdmin(String admin) {
		this.admin = admin;
	}
	private String admin;
}
