/*
 * Turns a fired alarm broadcast into a status-bar notification. onReceive reads the title and body
 * extras and cancels the alarm that delivered the intent by rebuilding its PendingIntent from the
 * same request code. It then hands off to ShowNotify. ShowNotify posts only when the shared
 * preference flag IsRunning is false. A tap leads back to the running game activity when VikingLib
 * holds one, and to the app's launcher entry otherwise.
 */
package com.lorvonix.VikingCraft;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver
{
	/**
	 * Assigned in onReceive before ShowNotify reads it, so ShowNotify depends on being called
	 * after onReceive.
	 */
	NotificationManager mNotiManager;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		mNotiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
   		
		String[] values = {
				intent.getStringExtra("fireDate"),
				intent.getStringExtra("alertAction"),
				intent.getStringExtra("alertBody")
		};
		
		int pushID = intent.getIntExtra("requestCode", 0);
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		// Flags 0 returns the PendingIntent matching this request code and an equal intent, so the
		// alarm scheduled with it can be looked up and cancelled.
		PendingIntent pi = PendingIntent.getBroadcast(context, pushID, intent, 0);

		// Cancelling both the alarm and the PendingIntent keeps the same alarm from firing again
		// after this delivery.
		am.cancel(pi);
		pi.cancel();
		Log.d("VKAndroid", values[2]);
		
		ShowNotify(pushID, values[1], values[2], context);
	}
	
	public void ShowNotify( int pid, String title, String body, Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("Running", Context.MODE_PRIVATE);
		// Defaults to true, so if the flag was never written no notification is shown.
		boolean IsRunning = prefs.getBoolean("IsRunning", true);
		
		if( !IsRunning )
		{
	    	SharedPreferences spf = context.getApplicationContext().getSharedPreferences("PushMessage", Context.MODE_PRIVATE);
	    	String message = spf.getString("message", "null");
	    	// Marks the message as client-sourced unless it is already marked server; a missing
	    	// value reads as the text null and is overwritten.
	    	if( !"server".equals(message) )
	    	{
		    	SharedPreferences.Editor editor = spf.edit();
		    	editor.putString("message", "client");
		    	editor.commit();
	    	}
	    	
    		Notification noti = new Notification(context.getApplicationInfo().icon, title, System.currentTimeMillis());
        	noti.defaults = Notification.DEFAULT_VIBRATE;
        	noti.vibrate = new long[] { 1000, 1000};
        	noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        	Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        	noti.sound = sound;
        	
        	boolean appRun = true;
        	if( VikingLib.instance() == null )
        		appRun = false;
        	else if( VikingLib.instance().getActivity() == null )
        		appRun = false;
    		
        	if( appRun )
        	{
    			// 실행중일 때
    	    	Intent intent = new Intent(Intent.ACTION_MAIN);
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	
            	// SINGLE_TOP with the live activity's own class brings the running game forward
            	// instead of stacking a fresh copy when it is on top.
            	intent.setClass(context.getApplicationContext(), VikingLib.instance().getActivity().getClass());
            	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            	PendingIntent contentIntent = PendingIntent.getActivity(context, pid, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            	
            	noti.setLatestEventInfo(context, title, body, contentIntent);
        		
            	// The id is fixed at 1, so a later alarm replaces whatever notification from this
            	// receiver is still showing.
            	mNotiManager.notify(1, noti);
        	}
        	else
        	{
        		// 실행중이지 않을 때
        		Intent intent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(context.getApplicationInfo().packageName); 
        		intent.addCategory(Intent.CATEGORY_LAUNCHER);
        		intent.setAction(Intent.ACTION_MAIN);
        		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        	    PendingIntent contentIntent = PendingIntent.getActivity(context, pid, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        	    noti.setLatestEventInfo(context, title, body, contentIntent);
        		
            	mNotiManager.notify(1, noti);
        	}
		}
	}
}
