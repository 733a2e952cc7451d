package com.valdaria.weme.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valdaria.weme.WmLog;

/**
 * Takes the platform's push broadcast (com.google.android.c2dm.intent.RECEIVE), makes the
 * WmPushMessage from its extras and hands it to the app's handlePushMessage.
 */
public abstract class WmPushBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "WmPushBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		WmLog.d(TAG, "onReceive: " + intent);

		// a push of another sender on the same broadcast carries no text for a notification
		if (extras == null || extras.getString(WmPushMessage.KEY_CONTENT_TEXT) == null) {
			return;
		}
		handlePushMessage(context, new WmPushMessage(context, extras));
	}

	protected abstract void handlePushMessage(Context context, WmPushMessage message);
}
