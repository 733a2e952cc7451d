/*
 * Handles GCM callbacks in an intent service. onRegistered saves the id through Manager.SetToken
 * and reports success to Unity, and onMessage turns a Base64 "message" extra into a title and
 * text. When the "IsRunning" flag written by Manager.SetRunning is false, it stores "server" in
 * the "PushMessage" preferences for Manager.GetPushMessage and posts a notification that opens the
 * app; otherwise the message is dropped. The sender id is read from Manager.kSenderID when the
 * service is built, so Manager.NotificationInit has to have set it.
 */
package com.brarolix.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

public class PushService extends GCMBaseIntentService
{
	String c2dm_msg = null;
	
	public PushService()
	{
		super(Manager.kSenderID);
	}
	
	public void onReceive(Context context, Intent intent) 
	{
	}

	@Override
	protected void onRegistered(Context context, String registrationId) 
	{
		Log.i(Manager.TAG, "Device registered: regId = " + registrationId);	
		Manager.instance().SetToken(registrationId);
		
		Manager.instance().RegisterSuccess();
	}	
	
	@Override
	protected void onUnregistered(Context context, String registrationId) 
	{
		Log.i(Manager.TAG, "unregistered = " + registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent receivedIntent) 
	{
		// Only the GCM receive action is handled; other intents are ignored.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(receivedIntent.getAction()))
        {
	        Bundle bundle = receivedIntent.getExtras();
	        if (bundle == null)
	        {
	        	return;
	        }
	        
	        String encoded = bundle.getString("message");
	        if (encoded == null)
	        {
	        	return;
	        }
	                
	        // Decodes with the package's Base64 class and turns the bytes into text with the
	        // platform default charset.
	        String msg = new String(Base64.decode(encoded));
	        // Only the first two parts are used: "Hi&Come back&x" gives title "Hi" and text "Come
	        // back", while "Hi&" splits to one part because trailing empty strings are dropped,
	        // and is discarded below.
	        String[] datas = msg.split("&");
	        if (datas.length < 2)
	        {
	        	Log.i(Manager.TAG, "Received message without title and text");
	        	return;
	        }
	        
	        String title = datas[0];
	        String message = datas[1];
	        
	        //for the pop up notifications on top of the taskbar
            SharedPreferences runningPrefs = context.getSharedPreferences("Running", Context.MODE_PRIVATE);
			// Defaults to true, so with no flag written the message is not shown.
			boolean IsRunning = runningPrefs.getBoolean("IsRunning", true);
			
			if (!IsRunning)
			{
	        	SharedPreferences pushMessagePrefs = context.getSharedPreferences("PushMessage", Context.MODE_PRIVATE);
	        	// The stored value is the fixed word "server", not the message text.
	        	pushMessagePrefs.edit().putString("message", "server").commit();

	            NotificationManager mNotiManager  = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	            
	    		Notification noti = new Notification(context.getApplicationInfo().icon,title ,System.currentTimeMillis());
	    		noti.defaults = Notification.DEFAULT_VIBRATE;
	    		noti.vibrate = new long[]{1000, 1000};
	    		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
	    				Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    				noti.sound = defaultRingtoneUri;
	    			
	    		boolean AppRunning = true;
	    		
	    		 // instance() creates the manager when absent, so the activity lookup is what
	    		 // decides.
	    		 if( Manager.instance() == null)
	    		AppRunning = false;
	    		 else if( Manager.instance().getActivity() == null)
	    		AppRunning = false;
	    			
	    		if(AppRunning)
	    		{
	    			Intent i = new Intent("android.intent.action.MAIN");
	    	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			// Targets the class of the current activity; with SINGLE_TOP, an instance
	    			// already on top receives the intent instead of a new one starting.
	    			i.setClass(context.getApplicationContext(),Manager.instance().getActivity().getClass());
	    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    			// FLAG_CANCEL_CURRENT cancels an earlier pending intent with request code 0
	    			// before this one is created.
	    			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
	    			noti.setLatestEventInfo(context, title, message, pendingIntent);
	    			// Every notification uses id 0, so a new one replaces the previous;
	    			// FLAG_ONLY_ALERT_ONCE keeps a replacement from alerting again while one is
	    			// showing.
	    			mNotiManager.notify(0, noti);
	    		}
	    		else
	    		{
	    		// IF NOT IN THE APPLICATION IT SHOULD LAUNCH THE APPLICATION OF THE SCREEN HERE
		    	Intent intent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(context.getApplicationInfo().packageName); 
		    	// Without a live activity, the package's launcher intent starts the app as from
		    	// the home screen.
		    	intent.addCategory(Intent.CATEGORY_LAUNCHER);
		    	intent.setAction(Intent.ACTION_MAIN);
		    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		    	noti.setLatestEventInfo(context, title, message, pendingIntent);
				mNotiManager.notify(0, noti);
	    		}
			}
        }
	}
	
	public void showMsg(String msg, int option) {
		// option is passed as the Toast duration.
		Toast toast = Toast.makeText(this, msg, option);
		toast.show();
	}
	
	@Override
	protected void onError(Context context, String errorId) 
	{
		Log.i(Manager.TAG, "Received error: " + errorId);
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) 
	{
		return super.onRecoverableError(context, errorId);
	}
}
