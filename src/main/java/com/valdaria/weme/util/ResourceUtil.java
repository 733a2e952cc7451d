package com.valdaria.weme.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public final class ResourceUtil {

	private ResourceUtil() {
	}

	/**
	 * Inflates the app's layout of that name, looked up by name in the app's package.
	 */
	public static View getLayout(final Context context, final String name) {
		int resId = context.getResources().getIdentifier(name, "layout", context.getPackageName());
		return LayoutInflater.from(context).inflate(resId, null);
	}
}
