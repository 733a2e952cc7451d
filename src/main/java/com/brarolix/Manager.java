/*
 * Locates Unity's UnityPlayer class by reflection, so the plugin needs no compile-time Unity
 * dependency. Support caches the currentActivity field and the static UnitySendMessage method;
 * getActivity reads the field on each call and falls back to _activity, and UnitySendMessage
 * invokes the method or only logs when it was not found. Support has to run first, otherwise both
 * methods take the fallback path.
 */
package com.brarolix;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Manager 
{
	/**
	 * Returned by getActivity only when the UnityPlayer field is unavailable or reading it throws.
	 */
	public Activity _activity;
	
	// dynamic lookup variables for activity
	protected Class<?> _unityPlayerClass;
	protected Field _unityPlayerActivityField;
	protected Method _unitySendMessageMethod;
	
	/**
	 * A failure at any step leaves the later fields null; for example, a missing currentActivity
	 * field also leaves _unitySendMessageMethod null, so messages are only logged.
	 */
	public void Support()
	{
		try
		{
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
		} 
		catch (ClassNotFoundException e)
		{
			Log.i(TAG(), "could not find UnityPlayer class: " + e.getMessage());	
		}
		catch (NoSuchFieldException e)
		{
			Log.i(TAG(), "could not find currentActivity field: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.i(TAG(), "unkown exception occurred locating UnityPlayer.currentActivity: "  + e.getMessage());
		}
	}
	
	protected String TAG()
	{
		return "com.brarolix.Manager";
	}
	
	public Activity getActivity()
	{	
		// if the class was found at startup, return the current activity
		if ( _unityPlayerActivityField != null )
		{
			try
			{
				// currentActivity is static, so Field.get ignores the class object passed as its
				// target.
				return (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
			}
			catch (Exception e)
			{
				Log.i(TAG(), "error getting currentActivity: " + e.getMessage());
				Log.i(TAG(), "error getting currentActivity: " + e.getStackTrace());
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
				// Null target because UnitySendMessage is static; exceptions thrown inside it
				// arrive wrapped as InvocationTargetException and are only logged.
				_unitySendMessageMethod.invoke(null, go, m, p);
			}
			catch (IllegalArgumentException e)
			{
				Log.i(TAG(), "could not find UnitySendMessage method: " + e.getMessage());
			}
			catch (IllegalAccessException e)
			{
				Log.i(TAG(), "could not find UnitySendMessage method: " + e.getMessage());
			}
			catch (InvocationTargetException e)
			{
				Log.i(TAG(), "could not find UnitySendMessage method: " + e.getMessage());
			}
		}
		else
		{
			Log.i(TAG(), "UnitySendMessage: " + go + ", " + m + ", " + p);
		}
	}
}
