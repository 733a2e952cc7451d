package com.lorvonix.VikingCraft;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUUID {

	// A stable id for this device: a name-based UUID made from its ANDROID_ID, the same on every call.
	public static String getDeviceUuid(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			androidId = "";
		}
		return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
	}
}
