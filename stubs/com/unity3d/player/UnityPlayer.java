// Stand-in for the Unity engine's player (the host, not rebuilt): the members that the plug-ins call.
// UnitySendMessage prints each message and keeps it for the host's part (tests, example) to read.
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer
{
	public static Activity currentActivity;

	/** Each message sent to the game, as "object.method: message". */
	public static final List<String> messages = new ArrayList<String>();

	public UnityPlayer(ContextWrapper context)
	{
	}

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		String line = gameObject + "." + method + ": " + message;
		synchronized (messages) {
			messages.add(line);
		}
		System.out.println("UnitySendMessage " + line);
	}
}
