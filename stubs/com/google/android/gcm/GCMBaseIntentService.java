// Stand-in for Google's GCM client library (push): the intent service that hands registration and message intents to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService
{
	protected GCMBaseIntentService(String... senderIds)
	{
		super(TextUtils.join(",", senderIds));
	}

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		Context context = getApplicationContext();
		if (GCMRegistrar.ACTION_MESSAGE.equals(intent.getAction()))
		{
			onMessage(context, intent);
		}
		else if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction()))
		{
			String id = intent.getStringExtra("registration_id");
			if (id != null)
			{
				GCMRegistrar.setRegistrationId(context, id);
				onRegistered(context, id);
			}
			else if (intent.hasExtra("unregistered"))
			{
				onUnregistered(context, intent.getStringExtra("unregistered"));
			}
			else
			{
				onError(context, intent.getStringExtra("error"));
			}
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/** Whether the library may retry after errorId. The stand-in's server has no passing failures, so it never asks. */
	protected boolean onRecoverableError(Context context, String errorId)
	{
		return true;
	}
}
