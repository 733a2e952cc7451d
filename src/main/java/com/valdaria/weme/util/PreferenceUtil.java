package com.valdaria.weme.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's private shared preferences, one preference file per name.
 */
public final class PreferenceUtil {

	private PreferenceUtil() {
	}

	private static SharedPreferences get(final Context context, final String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void setString(final Context context, final String name, final String key, final String value) {
		get(context, name).edit().putString(key, value).commit();
	}

	public static String getString(final Context context, final String name, final String key) {
		return getString(context, name, key, null);
	}

	public static String getString(final Context context, final String name, final String key, final String defaultValue) {
		return get(context, name).getString(key, defaultValue);
	}

	/**
	 * Removes every value kept under the name.
	 */
	public static void remove(final Context context, final String name) {
		get(context, name).edit().clear().commit();
	}
}
