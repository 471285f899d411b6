package com.priralix.wt.entity;

/**
 * A participant of a lecture (Gson: field names are the JSON keys). canTalk: 1 = may talk, 2 =
 * muted; sexPerson "25" = male.
 */
public class PersonReView {

	private String id;
	private int canTalk;
	private String namePerson;
	private String picPerson;
	private String sexPerson;

	public String getId() {
		return id;
	}

	public int getCanTalk() {
		return canTalk;
	}

	public void setCanTalk(int canTalk) {
		this.canTalk = canTalk;
	}

	public String getNamePerson() {
		return namePerson;
	}

	public String getPicPerson() {
		return picPerson;
	}

	public String getSexPerson() {
		return sexPerson;
	}
}
