/*
 * Tells GCMBroadcastReceiver to hand GCM intents to PushService; the string must stay that class's
 * full name.
 */
package com.brarolix.pushnotification;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver{
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.brarolix.pushnotification.PushService";
	}
}
