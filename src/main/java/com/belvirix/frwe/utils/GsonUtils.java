/*
 * Converts between JSON text and Java objects with one shared Gson instance. The string and Type
 * readers first check the text with isJson and return null when the check fails. The stream and
 * HTTP response readers feed into the string reader through To.gzip2String.
 */
package com.belvirix.frwe.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtils {
	private static Gson gson = new Gson();

	public static boolean isJson(String result) {
		// Null and empty strings fail before parsing; a JSON array such as [1,2] fails the
		// JSONObject parse, so it counts as not JSON and the readers return null.
		boolean isJson = !TextUtils.isEmpty(result);
		if (isJson) {
			try {
				new JSONObject(result);
			} catch (JSONException e) {
				isJson = false;
			}
		}
		return isJson;
	}

	public static <T> T fromJson(String json, Class<T> clazz)
			throws JsonSyntaxException {
		T t = null;
		if (!isJson(json)) {
			L.w("result string is not Json!\n" + json);
		} else {
			L.v("result string :\n" + json);
			// Gson can still throw JsonSyntaxException when the object does not fit clazz.
			t = gson.fromJson(json, clazz);
			if (t != null) {
				L.v("result bean :\n" + t);
			}
		}
		return t;
	}

	public static <T> T fromJson(String json, Type type) {
		T t = null;
		if (!isJson(json)) {
			L.w("result string is not Json!\n" + json);
		} else {
			L.v("resutl string :\n" + json);
			t = gson.fromJson(json, type);
			if (t != null) {
				L.v("result bean :\n" + t);
			}
		}
		return t;
	}

	public static <T> T fromJson(InputStream stream, Class<T> clazz)
			throws Exception {
		return fromJson(To.gzip2String(stream), clazz);
	}

	public static <T> T fromJson(HttpResponse response, Class<T> clazz)
			throws Exception {
		return fromJson(response.getEntity().getContent(), clazz);
	}

	public static String toJson(Object jsonObject) {
		String json = null;
		if (jsonObject != null) {
			// A String is returned exactly as given, not quoted or escaped as a JSON string.
			if (jsonObject instanceof String) {
				json = (String) jsonObject;
			} else if (jsonObject instanceof JSONObject
					|| jsonObject instanceof JSONArray) {
				json = jsonObject.toString();
			} else {
				json = gson.toJson(jsonObject);
			}
		}
		return json;
	}
}
