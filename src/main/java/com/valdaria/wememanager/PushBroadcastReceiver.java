/*
 * Turns a push message delivered through the WmPushBroadcastReceiver base into a system
 * notification. When the app is in the foreground, it posts a bare alert that carries only the
 * icon and vibration. Otherwise it posts a full notification with title, text, ticker, tap intent
 * and sound, which clears itself when tapped. Each post uses the current time as its id, so
 * separate pushes show as separate entries.
 */
package com.valdaria.wememanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.valdaria.weme.WmSystem;
import com.valdaria.weme.push.WmPushBroadcastReceiver;
import com.valdaria.weme.push.WmPushMessage;

@SuppressWarnings("deprecation")
public class PushBroadcastReceiver extends WmPushBroadcastReceiver {
	@Override
	protected void handlePushMessage(Context context, WmPushMessage message) {
		// create notification

		// WmPushBroadcastReceiver 로부터 받은 필요 정보를 이용하여 notification 생성
		PendingIntent pendingIntent = message.getAppPendingIntent();
		String ticker = message.getTicker();
		String contentTitle = message.getContentTitle();
		String contentText = message.getContentText();
		int iconId = message.getIconId();
		Uri soundUri = message.getSoundUri();
		long[] vibratePattern = message.getVibratePattern();

		// Taken once, so the shown timestamp is the moment the message was handled.
		long when = System.currentTimeMillis(); 
		
		// 현재 앱이 동작중이면 내용 없이 진동만 알림
		Notification notification = null;
		if (WmSystem.isAppForeground(context)) { // 앱이 foreground 인 경우
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					context);
			notificationBuilder.setSmallIcon(iconId);
			// getNotification is the older builder call, which is why the class suppresses
			// deprecation warnings.
			notification = notificationBuilder.getNotification();
			
			// An empty pattern leaves the builder's vibration setting alone. Because length is
			// read directly, the message must supply a non-null array.
			if (vibratePattern.length >= 1) {
				notification.vibrate = vibratePattern;
			}
			notification.flags = Notification.FLAG_ONLY_ALERT_ONCE; // 한 번만 알림
			
		} else {
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					context);
			notificationBuilder.setContentIntent(pendingIntent);
			notificationBuilder.setTicker(ticker);
			notificationBuilder.setSmallIcon(iconId);
			notificationBuilder.setContentTitle(contentTitle);
			notificationBuilder.setContentText(contentText);
			notificationBuilder.setWhen(when);
			notification = notificationBuilder.getNotification();
			// A message without its own sound falls back to the system default sound.
			if (soundUri != null) {
				notification.sound = soundUri;
			} else {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (vibratePattern.length >= 1) {
				notification.vibrate = vibratePattern;
			}

			// Plain assignment replaces every other flag, including any that the builder set.
			notification.flags = Notification.FLAG_AUTO_CANCEL; // 알림 항목 터치시 자동 제거
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Casting milliseconds to int keeps only the low 32 bits. Two pushes handled in the same
		// millisecond share an id, so the second replaces the first.
		notificationManager.notify((int) System.currentTimeMillis(),
				notification);	
	}
}
