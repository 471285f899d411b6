/*
 * Parses the status part of a JSON reply into a small bean: an int code, an optional message and
 * an optional page count.
 */
package com.zenvoria.bjdkj.bean;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonResponseBean {
	private int code;
	private Integer pages;
	private String Message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Integer getPages() {
		return pages;
	}

	public void setPages(Integer pages) {
		this.pages = pages;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	/**
	 * Returns a new bean rather than filling this one. For {"code":200} the result has code 200
	 * and null message and pages. If "code" is missing, the caught exception leaves code 0 and
	 * skips reading pages.
	 */
	public CommonResponseBean getcommenHit(String json) {
		CommonResponseBean commenHint = new CommonResponseBean();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			if (jsonObject.has("message")) {
				commenHint.setMessage(jsonObject.getString("message"));
			}
			commenHint.setCode(jsonObject.getInt("code"));
			Log.e("code_comment", jsonObject.getInt("code") + "");
			Log.e("code_comment", commenHint.getCode() + "");
			if (jsonObject.has("pages")) {
				commenHint.setPages(jsonObject.getInt("pages"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commenHint;

	}

}
