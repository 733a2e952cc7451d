/*
 * Reads an activity's display size in pixels; each getter fills a new DisplayMetrics and takes one
 * field from it.
 */
package com.valdaria.weme.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class DisplayUtil {

	private DisplayUtil() {
	}

	public static int getDisplayWidth(final Activity activity) {
		return getDisplayMetrics(activity).widthPixels;
	}

	public static int getDisplayHeight(final Activity activity) {
		return getDisplayMetrics(activity).heightPixels;
	}

	private static DisplayMetrics getDisplayMetrics(final Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// getMetrics on the default display may leave out system decor, so the result can be
		// smaller than the panel's full resolution.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
