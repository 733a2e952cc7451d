/*
 * Sends this device's push registration id to the game server under "push/1.0/register", together
 * with the game id, the player key and the device key. initialize must run first, because register
 * reads the stored context. The server's answer is not used.
 */
package com.valdaria.weme.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmSystem;
import com.valdaria.weme.auth.AuthService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers this device's push registration id with the game server for the signed-in player.
 */
public final class PushService {
	private static final String TAG = "PushService";

	private static Context context;

	private PushService() {
	}

	public static void initialize(Context context) {
		PushService.context = context;
	}

	/**
	 * Does nothing while the device has no registration id.
	 */
	public static void register() {
		String registrationId = GCMRegistrar.getRegistrationId(context);
		WmLog.d(TAG, "register: " + registrationId);
		// With no registration id yet, nothing is sent.
		if (TextUtils.isEmpty(registrationId)) {
			return;
		}
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("gameId", WmCore.getInstance().getGameId());
		params.put("playerKey", AuthService.getPlayerKey());
		params.put("devKey", WmSystem.getDeviceKey(context));
		params.put("regId", registrationId);
		TonicService.requestWeme("push", "1.0", "register", params);
	}
}
