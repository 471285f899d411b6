/*
 * Builds JSON strings with org.json: one fixed sample object and the request body for posting a
 * lecture comment. Each method returns null if a JSONException is thrown while building.
 */
package com.priralix.wt.untils;

import com.priralix.wt.entity.LectureComment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * 创建json
	 */
	public static String creatJson2() {
		// The result holds a "cat" object and a "languages" array of three entries, each with id,
		// ide and name.
		String jsonString = null;
		try {
			JSONObject json = new JSONObject();
			JSONObject cat = new JSONObject();
			cat.put("cat", "miao");
			JSONArray jsonarray = new JSONArray();
			JSONObject cObject = new JSONObject();
			cObject.put("id", 1).put("ide", "Eclispe").put("name", "java");
			JSONObject jsSwift = new JSONObject();
			jsSwift.put("id", 2).put("ide", "Xcode").put("name", "Swift");
			JSONObject jsCpp = new JSONObject();
			jsCpp.put("id", 3).put("ide", "Visual Studio").put("name", "C++");
			jsonarray.put(cObject);
			jsonarray.put(jsSwift);
			jsonarray.put(jsCpp);
			json.put("languages", jsonarray);
			json.put("cat", cat);
			jsonString = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * 发评论 创建json
	 */
	public static String creatCommentJson(LectureComment entity) {
		// One comment object is wrapped in a one-element array under the "comment" key; the
		// lecture flag key is spelled "isLectire" as it stands.
		String jsonString = null;
		try {
			JSONObject json = new JSONObject();
			JSONArray jsonarray = new JSONArray();
			JSONObject cObject = new JSONObject();
			// put returns the same object, so the chain fills one object; in org.json a put with a
			// null value drops that key, so null fields are left out of the output.
			cObject.put("mid", entity.getComId())// 评论id
					.put("msg", entity.getMsg())// 评论内容
					.put("name", entity.getName())// 用户名称
					.put("time", entity.getTime())// 创建时间
					.put("lname", entity.getComLname())// 讲座名称
					.put("cid", entity.getComCid())// 企业id
					.put("lid", entity.getComLid())// 讲座id
					.put("lpic", entity.getComPic())// 讲座图片
					.put("uid", entity.getComUid())// 用户id
					.put("isLectire", entity.getIsLecture())// 是否标记讲座
					.put("midto", entity.getMidTo())// 该评论回复的评论id
					.put("replayname", entity.getReplayName());// 该评论回复的用户名称
			jsonarray.put(cObject);
			json.put("comment", jsonarray);
			jsonString = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}
}
