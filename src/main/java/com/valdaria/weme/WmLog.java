package com.valdaria.weme;

import android.util.Log;

/**
 * SDK log: writes to android.util.Log each message whose priority (Log.VERBOSE .. Log.ERROR) is at
 * least the level set.
 */
public final class WmLog {
	private static int loggingLevel = Log.INFO;

	private WmLog() {
	}

	public static void setLoggingLevel(int level) {
		loggingLevel = level;
	}

	public static void v(String tag, String message) {
		if (loggingLevel <= Log.VERBOSE) Log.v(tag, message);
	}

	public static void d(String tag, String message) {
		if (loggingLevel <= Log.DEBUG) Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		if (loggingLevel <= Log.INFO) Log.i(tag, message);
	}

	public static void e(String tag, String message) {
		if (loggingLevel <= Log.ERROR) Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable tr) {
		if (loggingLevel <= Log.ERROR) Log.e(tag, message, tr);
	}
}
