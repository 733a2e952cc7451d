package com.valdaria.weme.util;

import com.valdaria.weme.WmLog;

import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public final class JSONUtil {

	private static final String TAG = "JSONUtil";

	private JSONUtil() {
	}

	public static String mapToJsonString(final Map<String, ?> map) {
		return JSONObject.toJSONString(map);
	}

	/**
	 * The JSON object's members (nested objects are maps too), or null when the text is no JSON
	 * object.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> jsonStringToMap(final String jsonString) {
		try {
			Object parsed = new JSONParser().parse(jsonString);
			return (parsed instanceof JSONObject) ? (Map<String, Object>) parsed : null;
		} catch (Exception e) {
			WmLog.e(TAG, "jsonStringToMap: " + e);
			return null;
		}
	}
}
