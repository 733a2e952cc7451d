/*
 * Keeps one shared instance that, besides the Unity lookup, stores a Unity target object and
 * method name, registers an SMSReceiver on the current Unity activity for incoming SMS broadcasts,
 * and returns a device id from DeviceUUID. StartNewWesocialPlugIn and EndNewWesocialPlugIn share
 * the smsReceiver field and reach the activity through getActivity each time. A receiver can only
 * be unregistered from the context it was registered on, so both calls must see the same activity.
 */
package com.brarolix.newwesocialplugin;

import android.app.Activity;
import android.content.IntentFilter;
import android.util.Log;

import com.lorvonix.VikingCraft.DeviceUUID;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The same reflection bridge to Unity as com.brarolix.Manager, plus registration of an SMS broadcast
 * receiver.
 */
public class NewWesocialManager 
{	
	// singleton pattern
	private static NewWesocialManager _instance;	
	
	// SMS Reciver
	public SMSReceiver smsReceiver;
	
	/**
	 * Returned by getActivity only when reading UnityPlayer.currentActivity is not possible.
	 */
	public Activity _activity;
	
	// dynamic lookup variables for activity
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;
	private Method _unitySendMessageMethod;
	
	public static NewWesocialManager instance()
	{
		if (_instance == null) 
        {
			_instance = new NewWesocialManager();
        }
        // return the single instance
        return _instance;
	}
	
	// UnitySendMessage name
	public String kMessageObj;
	public String kMethod;
	
	/**
	 * Public, so instances other than the singleton can be built; RegisterMethod and the plug-in
	 * methods still go through instance() for the names and the activity.
	 */
	public NewWesocialManager() 
	{
		try
		{
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
		} 
		catch (ClassNotFoundException e)
		{
			Log.i("com.brarolix." + NewWesocialManager.class.getSimpleName(), "could not find UnityPlayer class: " + e.getMessage());	
		}
		catch (NoSuchFieldException e)
		{
			Log.i("com.brarolix." + NewWesocialManager.class.getSimpleName(), "could not find currentActivity field: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.i("com.brarolix." + NewWesocialManager.class.getSimpleName(), "unkown exception occurred locating getActivity(): "  + e.getMessage());
		}
	}
	
	public Activity getActivity()
	{
		// if the class was found at startup, return the current activity
		if ( _unityPlayerActivityField != null )
		{
			try
			{
				// The field is static, so the class passed as target is ignored.
				return (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
			}
			catch (Exception e)
			{
				Log.i("com.brarolix." + NewWesocialManager.class.getSimpleName(), "error getting currentActivity: " + e.getMessage());
			}
		}
	
		return _activity;
	}
	
	public void UnitySendMessage(String go, String m, String p)
	{
		if ( _unitySendMessageMethod != null ) 
		{
			try
			{
				// Null target because UnitySendMessage is static; if the lookup failed, the call
				// is only logged below.
				_unitySendMessageMethod.invoke(null, go, m, p);
			}
			catch (IllegalArgumentException e)
			{
				Log.i("com.brarolix." + NewWesocialManager.class.getSimpleName(), "could not find UnitySendMessage method: " + e.getMessage());
			}
			catch (IllegalAccessException e)
			{
				Log.i("com.brarolix." + NewWesocialManager.class.getSimpleName(), "could not find UnitySendMessage method: " + e.getMessage());
			}
			catch (InvocationTargetException e)
			{
				Log.i("com.brarolix." + NewWesocialManager.class.getSimpleName(), "could not find UnitySendMessage method: " + e.getMessage());
			}
		}
		else
		{
			Log.i("com.brarolix." + NewWesocialManager.class.getSimpleName(), "UnitySendMessage: " + go + ", " + m + ", " + p);
		}
	}	
	
	/**
	 * Writes to the shared instance, whichever object this is called on.
	 */
	public void RegisterMethod(String cls,String method)
	{
		// reset method info
		instance().kMessageObj = cls;
		instance().kMethod = method;
	}
	
	public void StartNewWesocialPlugIn()
	{
		// register broadcast for sms
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// A receiver still registered by an earlier call is unregistered first, so only one ever is.
		if (smsReceiver != null)
			EndNewWesocialPlugIn();
		smsReceiver = new SMSReceiver();
		// Registered on whatever activity is current now; if getActivity returns null, this throws
		// NullPointerException.
		instance().getActivity().registerReceiver(smsReceiver, filter);
		
	}
	
	/**
	 * Expects a receiver from StartNewWesocialPlugIn and the same current activity; afterwards
	 * smsReceiver is null, so a new Start registers afresh.
	 */
	public void EndNewWesocialPlugIn()
	{
		instance().getActivity().unregisterReceiver(smsReceiver);
		smsReceiver = null;
	}
	
	public String GetDeviceUUID()
	{
		// Delegates to DeviceUUID with the current activity as context.
		return DeviceUUID.getDeviceUuid(instance().getActivity());
	}
}
