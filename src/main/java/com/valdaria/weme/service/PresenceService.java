package com.valdaria.weme.service;

import android.content.Context;

import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.auth.AuthService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reports the signed-in player to the game server as present: a heartbeat at start and every
 * HEARTBEAT_PERIOD ms after, and a leave at stop.
 */
public final class PresenceService {
	private static final String TAG = "PresenceService";
	private static final String SCHEME = "presence";
	private static final String VERSION = "1.0";
	private static final long HEARTBEAT_PERIOD = 30000;

	private static Timer timer;

	private PresenceService() {
	}

	public static void initialize(Context context) {
	}

	public static synchronized void start() {
		WmLog.d(TAG, "start");
		if (timer != null) {
			timer.cancel();
		}
		final Map<String, Object> params = presenceParams();
		timer = new Timer("WmPresence", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				TonicService.requestWithoutResponse(SCHEME, VERSION, "heartbeat", params);
			}
		}, 0, HEARTBEAT_PERIOD);
	}

	public static synchronized void stop() {
		WmLog.d(TAG, "stop");
		if (timer != null) {
			timer.cancel();
			timer = null;
			// sent before the caller disconnects the session
			TonicService.requestWithoutResponse(SCHEME, VERSION, "leave", presenceParams());
		}
	}

	private static Map<String, Object> presenceParams() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("gameId", WmCore.getInstance().getGameId());
		params.put("playerKey", AuthService.getPlayerKey());
		return params;
	}
}
