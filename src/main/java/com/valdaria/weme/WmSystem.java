package com.valdaria.weme;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.valdaria.weme.util.AppUtil;

/**
 * Device facts that the SDK sends to its servers.
 */
public final class WmSystem {

	private WmSystem() {
	}

	public static boolean isAppForeground(Context context) {
		return AppUtil.isAppForeground(context);
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The device's ANDROID_ID, which stays the same for this app on this device.
	 */
	public static String getDeviceKey(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
