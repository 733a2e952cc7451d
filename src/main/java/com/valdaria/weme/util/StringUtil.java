package com.valdaria.weme.util;

import com.valdaria.weme.WmLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StringUtil {

	private static final String TAG = "StringUtil";

	private StringUtil() {
	}

	/**
	 * UTF-8 URL encoding; null stays null.
	 */
	public static String getUrlEncodedString(final String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			WmLog.e(TAG, e.toString(), e);
			return value;
		}
	}

	/**
	 * Appends the parameters, in the map's order and encoded, as the url's query string. Null values
	 * go as empty ones.
	 */
	public static String makeRequestUrl(final String url, final Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null && !params.isEmpty()) {
			char separator = url.contains("?") ? '&' : '?';
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(separator).append(getUrlEncodedString(entry.getKey())).append('=');
				if (entry.getValue() != null) {
					sb.append(getUrlEncodedString(entry.getValue()));
				}
				separator = '&';
			}
		}
		return sb.toString();
	}

	/**
	 * Splits "a=1&b=2" (an optional leading '?' aside) into decoded keys and values, in order.
	 */
	public static Map<String, String> parseQueryString(final String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query == null) {
			return map;
		}
		String body = query.startsWith("?") ? query.substring(1) : query;
		for (String pair : body.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int index = pair.indexOf('=');
			try {
				String key = URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), "UTF-8");
				String value = index < 0 ? "" : URLDecoder.decode(pair.substring(index + 1), "UTF-8");
				map.put(key, value);
			} catch (UnsupportedEncodingException e) {
				WmLog.e(TAG, e.toString(), e);
			}
		}
		return map;
	}

	/**
	 * Reads the stream to its end as UTF-8 and closes it.
	 */
	public static String convertStreamToString(final InputStream inputStream) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} finally {
			inputStream.close();
		}
	}
}
