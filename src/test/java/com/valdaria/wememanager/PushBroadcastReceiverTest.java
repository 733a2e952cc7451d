/*
 * Sends the push RECEIVE broadcast through the application and checks what the manifest's receiver
 * posts to the notification manager. It checks twice: with no running task set, then with
 * WemeManagerActivity as the top of the only task. Host.idle runs the queued main-looper work
 * between each send and its check. A last broadcast without the title extras must post nothing
 * more.
 */
package com.valdaria.wememanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.valdaria.weme.broker.Host;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The platform's push broadcast reaches PushBroadcastReceiver (declared in the manifest). */
@RunWith(RobolectricTestRunner.class)
public class PushBroadcastReceiverTest {
	@Test
	public void pushMakesNotification() {
		Application app = RuntimeEnvironment.getApplication();
		// The three extras are expected back as the notification's title, text and ticker.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("contentTitle", "Raid")
				.putExtra("contentText", "The dragon is awake").putExtra("ticker", "Raid!");
		app.sendBroadcast(push);
		Host.idle(5);
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// No running tasks are set yet, so this is the notification posted while the activity is
		// not on top.
		Notification background = shown.get(0);
		assertEquals("Raid", shadowOf(background).getContentTitle());
		assertEquals("The dragon is awake", shadowOf(background).getContentText());
		assertEquals("Raid!", background.tickerText);
		// assertEquals on the whole flags field means FLAG_AUTO_CANCEL must be the only bit set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, background.flags);
		assertEquals(app.getPackageName(), shadowOf(background.contentIntent).getSavedIntent().getComponent().getPackageName());
		assertNull(background.vibrate);

		// Makes WemeManagerActivity the top activity of the single running task, the case the
		// second push checks.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, WemeManagerActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// putExtra changes the same intent, so the second push carries the first three extras plus
		// "0,300,200,300", which is expected back as the pattern {0, 300, 200, 300}.
		app.sendBroadcast(push.putExtra("vibratePattern", "0,300,200,300"));
		Host.idle(5);
		shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, shown.size());
		// The order of the list is not relied on: whichever entry is not the first notification
		// object is taken.
		Notification foreground = shown.get(shown.get(0) == background ? 1 : 0);
		// In the foreground case the notification has no content title, only FLAG_ONLY_ALERT_ONCE
		// as flags, and the same icon as the first.
		assertNull(shadowOf(foreground).getContentTitle());
		assertEquals(Notification.FLAG_ONLY_ALERT_ONCE, foreground.flags);
		assertArrayEquals(new long[] { 0, 300, 200, 300 }, foreground.vibrate);
		assertEquals(background.icon, foreground.icon);

		// A push with only a "message" extra must leave the count at two.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "b3RoZXI=")); // another sender's
		Host.idle(5);
		assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
	}
}
