// Stand-in for Google's GCM client library (push; its server can't be had): registration is answered in the app, through the registration broadcast.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public final class GCMRegistrar
{
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

	private GCMRegistrar()
	{
	}

	public static void checkDevice(Context context)
	{
		// every device that this app runs on can register
	}

	/** Throws unless the app has a receiver for the registration and the message broadcasts. */
	public static void checkManifest(Context context)
	{
		for (String action : new String[] { ACTION_REGISTRATION, ACTION_MESSAGE })
		{
			Intent intent = new Intent(action).setPackage(context.getPackageName());
			if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty())
			{
				throw new IllegalStateException("No receiver for " + action);
			}
		}
	}

	/** The stored registration id, "" when none. */
	public static String getRegistrationId(Context context)
	{
		return prefs(context).getString("id", "");
	}

	static void setRegistrationId(Context context, String id)
	{
		prefs(context).edit().putString("id", id).commit();
	}

	/** Makes a registration id for the senders and delivers it to the app as the registration broadcast. */
	public static void register(Context context, String... senderIds)
	{
		Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		String senders = TextUtils.join(",", senderIds);
		if (senders.length() == 0)
		{
			intent.putExtra("error", "INVALID_SENDER");
		}
		else
		{
			intent.putExtra("registration_id", senders + ":" + UUID.randomUUID());
		}
		context.sendBroadcast(intent);
	}

	/** Drops the stored id and delivers the unregistration, which carries the dropped id. */
	public static void unregister(Context context)
	{
		String id = getRegistrationId(context);
		setRegistrationId(context, "");
		context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName()).putExtra("unregistered", id));
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences("push-registration", Context.MODE_PRIVATE);
	}
}
