package com.zenvoria.bjdkj.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user and the pending WeChat payment, kept in the app's own preferences file
 * (not the one com.xiaozeng.SharedPreUtil clears when a lecture screen closes).
 * getUser() is the user's id ("" when nobody is signed in); getMid() is the user's mid code.
 */
public class DataUtil {

	static final String FILE = "bjdkj_user";

	private static final String KEY_ID = "id";
	private static final String KEY_MID = "mid";
	private static final String KEY_GROUP = "group";
	private static final String KEY_WX_ID = "out_trade_no";
	private static final String KEY_PRICE = "price";
	private static final String KEY_PAY_FROM = "payFrom";
	private static final String KEY_HAND_LID = "handLid";

	private final SharedPreferences sp;

	public DataUtil(Context context) {
		sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public void writeUser(String id, String mid) {
		sp.edit().putString(KEY_ID, id).putString(KEY_MID, mid).commit();
	}

	public String getUser() {
		return sp.getString(KEY_ID, "");
	}

	public String getMid() {
		return sp.getString(KEY_MID, "");
	}

	public void writeGroup(String group) {
		sp.edit().putString(KEY_GROUP, group).commit();
	}

	/** Remembers the WeChat order being paid: payFrom 1 = product/lecture, 2 = points. */
	public void writeWxId(String outTradeNo, String price, int payFrom, String handLid) {
		sp.edit().putString(KEY_WX_ID, outTradeNo).putString(KEY_PRICE, price)
				.putInt(KEY_PAY_FROM, payFrom).putString(KEY_HAND_LID, handLid).commit();
	}

	public String getWxId() {
		return sp.getString(KEY_WX_ID, "");
	}

	public String getPrice() {
		return sp.getString(KEY_PRICE, "");
	}

	public int getPayFrom() {
		return sp.getInt(KEY_PAY_FROM, 0);
	}

	public String getHandLid() {
		return sp.getString(KEY_HAND_LID, "0");
	}

	/** Signs out: forgets everything stored here. */
	public void removeAll() {
		sp.edit().clear().commit();
	}
}
