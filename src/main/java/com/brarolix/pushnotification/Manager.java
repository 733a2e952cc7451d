/*
 * Registers the device with GCM and reports the result to Unity, using the object and method names
 * that RegisterMethod stores; the registration id is kept in the "NotifyToken" preferences. It
 * shares two preference files with PushService: SetRunning writes the "IsRunning" flag that
 * decides whether a message becomes a notification, and GetPushMessage reads and resets what
 * PushService stores then. The static kSenderID is set by NotificationInit and read when
 * PushService is built, so NotificationInit must run first, with RegisterMethod before it so
 * RegisterSuccess has a target.
 */
package com.brarolix.pushnotification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Manager
{
	// singleton pattern
	private static Manager _instance = null;
	/**
	 * Static so PushService can read it in its constructor without an instance.
	 */
	public static String kSenderID = "";
	public String kToken;
	public static String TAG = "com.brarolix.PushNotification";
	
	public Activity _activity;
	
	// UnitySendMessage name
	public String kMessageObj;
	public String kMethod;
	
	// dynamic lookup variables for activity
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;
	private Method _unitySendMessageMethod;
	
	public static Manager instance()
	{
		if ( _instance == null )
		{
			_instance = new Manager();
		}
		
		return _instance;
	}
	
	/**
	 * Same reflective Unity lookup as the other managers; a failed step leaves the fields after it
	 * null.
	 */
	public Manager() 
	{
		try
		{
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
		} 
		catch (ClassNotFoundException e)
		{
			Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());	
		}
		catch (NoSuchFieldException e)
		{
			Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.i(TAG, "unkown exception occurred locating getActivity(): "  + e.getMessage());
		}
	}
	
	public Activity getActivity()
	{
		// if the class was found at startup, return the current activity
		if ( _unityPlayerActivityField != null )
		{
			try
			{
				// Static field, so the target argument is ignored.
				return (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
			}
			catch (Exception e)
			{
				Log.i(TAG, "error getting currentActivity: " + e.getMessage());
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
				_unitySendMessageMethod.invoke(null, go, m, p);
			}
			catch (IllegalArgumentException e)
			{
				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			}
			catch (IllegalAccessException e)
			{
				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			}
			catch (InvocationTargetException e)
			{
				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			}
		}
		else
		{
			// Without UnityPlayer, messages, including RegisterSuccess, are only written to the
			// log.
			Log.i(TAG, "UnitySendMessage: " + go + ", " + m + ", " + p);
		}
	}	
	
	public void RegisterMethod(String cls,String method)
	{
		// reset method info
		instance().kMessageObj = cls;
		instance().kMethod = method;
	}
	
	public void NotificationInit(String SenderID)
	{
		kSenderID = SenderID;
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(instance().getActivity());
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(instance().getActivity());
		instance().kToken = GCMRegistrar.getRegistrationId(instance().getActivity());
		Log.d(Manager.TAG,"Token = " + instance().GetToken());
		// GetToken reads the stored preference, defaulting to the string "null", so this branch
		// runs until PushService.onRegistered has saved an id through SetToken.
		if (instance().GetToken().contains("null"))
		{
			// no stored token yet, register the application
			GCMRegistrar.register(instance().getActivity(), kSenderID);
		}
		else
		{
			Log.d(Manager.TAG, "Already registered");
			// A stored id is dropped and registration requested again; RegisterSuccess is sent
			// right away, and onRegistered sends it once more when the new id arrives.
			GCMRegistrar.unregister(instance().getActivity());
			GCMRegistrar.register(instance().getActivity(), kSenderID);
			
			RegisterSuccess();
		}
	}
	
	public String GetToken()
	{
		SharedPreferences prefs = instance().getActivity().getSharedPreferences("NotifyToken", Context.MODE_PRIVATE);
		// The string "null", not a Java null, marks a missing token; NotificationInit tests for
		// it.
		return prefs.getString("token", "null");
	}
	
	public void SetToken(String _token)
	{
		SharedPreferences prefs = instance().getActivity().getSharedPreferences("NotifyToken", Context.MODE_PRIVATE);
		// commit writes before returning, so a following GetToken sees the value.
		prefs.edit().putString("token", _token).commit();
	}
	
	public void RegisterSuccess()
	{
		// Uses the names from RegisterMethod; both are null until it has been called.
		UnitySendMessage(kMessageObj,kMethod,"RegisterOK");
	}
	
	public String GetPushMessage()
	{
		SharedPreferences prefs = instance().getActivity().getSharedPreferences("PushMessage", Context.MODE_PRIVATE);
		String pushMessage = prefs.getString("message", "null");
		// Reset right after reading, so each stored value is returned once: after PushService
		// stored "server", the first call returns "server" and the next "null".
		prefs.edit().putString("message", "null").commit();
		return pushMessage;
	}
	
	public void ClearPushMessage()
	{
	}
	
	/**
	 * PushService reads this flag with default true, so until SetRunning(false) is called,
	 * messages do not become notifications.
	 */
	public void SetRunning(boolean isRunning)
	{
		Log.d("com.brarolix.pushnotification","SetRunning = " + isRunning);
		if(!isRunning)
		{ 
			SharedPreferences prefs = instance().getActivity().getSharedPreferences("Running", Context.MODE_PRIVATE);
			prefs.edit().putBoolean("IsRunning", false).commit();
		}
		else
		{
			SharedPreferences prefs = instance().getActivity().getSharedPreferences("Running", Context.MODE_PRIVATE);
			prefs.edit().putBoolean("IsRunning", true).commit();
		}
	}
}
