/*
 * Static bridge between Unity scripts and the WmInterfaceBroker and WmCore gate-info services.
 * Requests pass through as strings. Asynchronous answers and gate-info updates come back through
 * UnitySendMessage to a named game object and method. A single gate-info listener is kept in a
 * static field so that registering again, or calling removeNotification, can detach it.
 */
package com.valdaria.wememanager;

import android.app.Activity;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.broker.WmInterfaceBroker;
import com.valdaria.weme.gate.info.WmGateInfo;
import com.valdaria.weme.util.JSONUtil;

import java.util.Map;

public class WemeManager extends UnityPlayer
{
	//for log
	private static String TAG = "WemeManager";
	
	public WemeManager(ContextWrapper context)
	{
		super (context);
	}
	
	//weme broker interface
	public static void requestAsyncBroker(Activity activity, String requestString, final String returnObject, final String returnMethod){
		// Every async request first raises the library's logging level to verbose.
		WmLog.setLoggingLevel(Log.VERBOSE); //for debug
		
		// Invalid arguments are only logged, and no callback is sent, so the Unity side receives
		// nothing for a rejected request.
		if(activity == null) { Log.e(TAG, "requestAsyncBroker : activity is null"); }
		else if(TextUtils.isEmpty(requestString)) { Log.e(TAG, "requestAsyncBroker : requestString is null"); }
		else if(TextUtils.isEmpty(returnObject)) { Log.e(TAG, "requestAsyncBroker : returnObject is null"); }
		else if(TextUtils.isEmpty(returnMethod)) { Log.e(TAG, "requestAsyncBroker : returnMethod is null"); }
		else {
			Log.e(TAG, "requestAsyncBroker : request " + requestString);
			WmInterfaceBroker.requestAsync(activity, requestString, new WmInterfaceBroker.WmInterfaceBrokerCallback(){
				@Override
				public void onResponse(String resultString) {
					// The broker's result string is forwarded unchanged to the Unity object and
					// method captured from this call.
					UnitySendMessage(returnObject, returnMethod, resultString);
				}
			});
		}
	}
	
	public static String requestSyncBroker(Activity activity, String requestString){
		// Stays null when either argument is rejected, so callers must handle a null return.
		String resultString = null;
		
		if(activity == null) { Log.e(TAG, "requestAsyncBroker : activity is null"); }
		else if(TextUtils.isEmpty(requestString)) { Log.e(TAG, "requestAsyncBroker : requestString is null"); }
		else {
			// Returns the broker's synchronous answer unchanged.
			resultString = WmInterfaceBroker.requestSync(activity, requestString);
		}
		
		return resultString;
	}
	
	/**
	 * The currently registered gate-info listener, or null before the first setEnableNotification
	 * call.
	 */
	private static WmCore.WmGateInfoUpdateListener gateInfoListener = null;
	
	public static void setEnableNotification(final String returnObject, final String returnMethod){
		if(TextUtils.isEmpty(returnObject)){ Log.e(TAG, "requestAsyncBroker : returnObject is null"); }
		else if(TextUtils.isEmpty(returnMethod)) { Log.e(TAG, "requestAsyncBroker : returnMethod is null"); }
		else {
			removeNotification(); // the earlier listener, which this one replaces
			// A new listener is created on each call, so it captures this call's object and method
			// names.
			gateInfoListener = new WmCore.WmGateInfoUpdateListener(){
				@Override
				public void onGateInfoUpdated(WmGateInfo newGateInfo) {
					// Updates whose map is null are dropped. Any other map is serialised to a JSON
					// string and sent to Unity.
					Map<String,Object> resultMap = newGateInfo.getMap();
					if (resultMap != null) {
						String resultString = JSONUtil.mapToJsonString(resultMap);
						
						UnitySendMessage(returnObject, returnMethod, resultString);
					}
				}
			};
			WmCore.getInstance().addGateInfoUpdateListener(gateInfoListener);
		}
	}
	
	public static void removeNotification(){
		// Detaches the stored listener from WmCore but leaves the field set.
		if(gateInfoListener != null) WmCore.getInstance().removeGateInfoUpdateListener(gateInfoListener);
	}
}
