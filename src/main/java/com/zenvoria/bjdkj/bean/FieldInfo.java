/*
 * Holds one selectable entry as an id string, a name string and a Boolean check flag, with
 * accessors only. The flag is null until setCheck is called.
 */
package com.zenvoria.bjdkj.bean;

public class FieldInfo {

	private String dicid;
	private String Stringdicname;
    private Boolean isCheck;
	
	
	
	public Boolean getCheck() {
		return isCheck;
	}

	public void setCheck(Boolean check) {
		isCheck = check;
	}

	public String getDicid() {
		return dicid;
	}

	public void setDicid(String dicid) {
		this.dicid = dicid;
	}

	public String getStringdicname() {
		return Stringdicname;
	}

	public void setStringdicname(String stringdicname) {
		Stringdicname = stringdicname;
	}

	public FieldInfo() {
		super();
	}

	

}
