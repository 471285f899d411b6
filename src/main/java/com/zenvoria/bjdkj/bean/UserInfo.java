/*
 * Holds basic user fields and builds a list of users from a JSON reply. getList reads the "data"
 * array and creates one UserInfo per element, copying only its "id"; every other field stays null.
 */
package com.zenvoria.bjdkj.bean;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo {

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	private String nameString;
	private String numberString;
	private String imageString;
	private String cityString;
	private String idString;
	private String mid;

	public String getNumberString() {
		return numberString;
	}

	public void setNumberString(String numberString) {
		this.numberString = numberString;
	}

	public String getCityString() {
		return cityString;
	}

	public void setCityString(String cityString) {
		this.cityString = cityString;
	}

	public String getIdString() {
		return idString;
	}

	public void setIdString(String idString) {
		this.idString = idString;
	}

	public String getNameString() {
		return nameString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}

	public String getImageString() {
		return imageString;
	}

	public void setImageString(String imageString) {
		this.imageString = imageString;
	}

	/**
	 * Uses none of this instance's fields and returns a new list. Any exception ends parsing and
	 * returns the users added so far. For example, {"data":[{"id":"7"},{"name":"x"}]} gives one
	 * user with id "7", because the second element has no "id". A reply without "data" gives an
	 * empty list.
	 */
	public List<UserInfo> getList(String json) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jArray.length(); i++) {
				// Each array element is turned into its string form and then parsed again as a
				// JSON object, so an element that is not an object text throws and stops the loop.
				JSONObject json_chid = new JSONObject(jArray.getString(i));
				UserInfo userInfo = new UserInfo();

				userInfo.setIdString(json_chid.getString("id"));
				Log.e("json", userInfo.getIdString());
				list.add(userInfo);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

}
