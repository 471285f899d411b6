/*
 * Serializable record of one lecture comment: who wrote it, the lecture and channel it belongs to,
 * its text, like and dislike counts, the time and the reply targets. Accessor names differ from
 * field names; for example, getComId returns mid and getComPic returns lpic.
 */
package com.priralix.wt.entity;

import java.io.Serializable;

/**
 * 讲座评论类
 * 
 */
public class LectureComment implements Serializable {

	/**
	 * The fixed serialVersionUID must match between writer and reader, or deserialization fails
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every string field starts as an empty string, so a getter returns null only after a setter
	 * has stored null.
	 */
	private String mid = "";// 评论者ID
	private String uid = ""; // 被评讲座主持人UID
	private String cid = ""; // 频道编码
	private String lid = ""; // 讲座ID
	private String lname = ""; // 讲座标题
	private String lpic = ""; // 讲座图片
	private String msg = ""; // 评论信息
	private String name = ""; // 评论者姓名
	private String midto = ""; // 要回复被评用户的MID
	/**
	 * Counts are kept as strings, so callers must parse them before any arithmetic.
	 */
	private String goodnum = ""; // 赞数量
	private String badnum = ""; // 踩数量
	private String time = ""; // 评论时间
	private String replayname = ""; // 内层回复被评用户的名字
	/**
	 * Defaults to true and is read and written through getIsLecture and setIsLecture, despite the
	 * field's spelling.
	 */
	private boolean isLectire = true; // 是否是讲座

	public boolean getIsLecture() {
		return isLectire;
	}

	public void setIsLecture(boolean isLectire) {
		this.isLectire = isLectire;
	}

	public String getComId() {
		return mid;
	}

	public void setComId(String mid) {
		this.mid = mid;
	}

	public String getComUid() {
		return uid;
	}

	public void setComUid(String uid) {
		this.uid = uid;
	}

	public String getComCid() {
		return cid;
	}

	public void setComCid(String cid) {
		this.cid = cid;
	}

	public String getComLid() {
		return lid;
	}

	public void setComLid(String lid) {
		this.lid = lid;
	}

	public String getComLname() {
		return lname;
	}

	public void setComLname(String lname) {
		this.lname = lname;
	}

	public String getComPic() {
		return lpic;
	}

	public void setComPic(String lpic) {
		this.lpic = lpic;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMidTo() {
		return midto;
	}

	public void setMidTo(String midto) {
		this.midto = midto;
	}

	public String getGoodNum() {
		return goodnum;
	}

	public void setGoodNum(String goodnum) {
		this.goodnum = goodnum;
	}

	public String getBadNum() {
		return badnum;
	}

	public void setBadNum(String badnum) {
		this.badnum = badnum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReplayName() {
		return replayname;
	}

	public void setReplayName(String replayname) {
		this.replayname = replayname;
	}

}
