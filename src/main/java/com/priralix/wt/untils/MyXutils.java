package com.priralix.wt.untils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

public class MyXutils {

	/** POSTs every entry of map to url (File values as file parts, so the body is multipart). */
	public static <T> Callback.Cancelable UpLoadFile(String url, Map<String, Object> map, MyCallBack<T> callback) {
		RequestParams params = new RequestParams(url);
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof File) {
				params.addBodyParameter(entry.getKey(), (File) value);
			} else {
				params.addBodyParameter(entry.getKey(), String.valueOf(value));
			}
		}
		return x.http().post(params, callback);
	}

	/** GETs url into the file filepath; the callback gets that File. */
	public static <T> Callback.Cancelable DownLoadFile(String url, String filepath, MyCallBack<T> callback) {
		RequestParams params = new RequestParams(url);
		params.setSaveFilePath(filepath);
		return x.http().get(params, callback);
	}
}
