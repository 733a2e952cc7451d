// Stand-in for Google's GCM client library (push): the app's receiver of registration and message broadcasts.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver
{
	/** Starts the intent service that getGCMIntentServiceClassName names, with the intent. */
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		context.startService(new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context)));
	}

	protected abstract String getGCMIntentServiceClassName(Context context);
}
