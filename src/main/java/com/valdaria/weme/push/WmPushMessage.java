package com.valdaria.weme.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * A push message as the platform delivered it, with what a notification of it needs: the app's
 * launch intent, the app's icon, no sound (null) and no vibration (empty) unless the push gives
 * them.
 */
public class WmPushMessage {
	public static final String KEY_TICKER = "ticker";
	public static final String KEY_CONTENT_TITLE = "contentTitle";
	public static final String KEY_CONTENT_TEXT = "contentText";
	public static final String KEY_SOUND_URI = "soundUri";
	public static final String KEY_VIBRATE_PATTERN = "vibratePattern";

	private final PendingIntent appPendingIntent;
	private final String ticker;
	private final String contentTitle;
	private final String contentText;
	private final int iconId;
	private final Uri soundUri;
	private final long[] vibratePattern;

	WmPushMessage(Context context, Bundle extras) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		appPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
		iconId = context.getApplicationInfo().icon;

		ticker = extras.getString(KEY_TICKER);
		contentTitle = extras.getString(KEY_CONTENT_TITLE);
		contentText = extras.getString(KEY_CONTENT_TEXT);

		String sound = extras.getString(KEY_SOUND_URI);
		soundUri = TextUtils.isEmpty(sound) ? null : Uri.parse(sound);

		// "0,300,200,300": milliseconds off and on, as Notification.vibrate takes them
		String pattern = extras.getString(KEY_VIBRATE_PATTERN);
		String[] parts = TextUtils.isEmpty(pattern) ? new String[0] : pattern.split(",");
		vibratePattern = new long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			vibratePattern[i] = Long.parseLong(parts[i].trim());
		}
	}

	public PendingIntent getAppPendingIntent() {
		return appPendingIntent;
	}

	public String getTicker() {
		return ticker;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public String getContentText() {
		return contentText;
	}

	public int getIconId() {
		return iconId;
	}

	public Uri getSoundUri() {
		return soundUri;
	}

	public long[] getVibratePattern() {
		return vibratePattern;
	}
}
