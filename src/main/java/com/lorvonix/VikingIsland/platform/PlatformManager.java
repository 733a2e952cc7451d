/*
 * Static front for one platform object. Init selects KakaoPlatform when the JSON's "platform"
 * field is "1" and passes the same string to its Init; every other method forwards to that object.
 * SetActivity must run before Init, since the activity is handed over then. Apart from
 * onActivityResult, the forwarders use the field without a null check, so they need a prior Init
 * with platform "1".
 */
package com.lorvonix.VikingIsland.platform;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lorvonix.VikingCraft.VikingLib;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformManager {

	public static Activity activity;
	
	private static PlatformInterface platform;
	
	public static int SetActivity(Activity arg) {
		activity = arg;
		return 0;
	}
	
	public static int Init(String arg) {
		// Returns -1 for invalid JSON, -2 for any other platform value, and otherwise the
		// platform's own Init result; for example {"platform":"1", ...} reaches
		// KakaoPlatform.Init.
		int ret = -1;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(arg);
		} 
		catch (JSONException e) {
			return ret;	
		}
		
		if ( jsonObject != null && jsonObject.optString("platform").equals("1") ) {
			// Created once; later Init calls reuse the same object and run its Init again.
			if (platform == null) {
				platform = new KakaoPlatform();				
			}
			ret = (platform != null) ? ( platform.Init(activity, arg) ) : ( -3 );
		}
		else 
			ret = -2;	
		
		return ret;
	}
	
	public static int Login01() {
		return platform.Login01();
	}

	public static int Login02() {
		return platform.Login02();
	}
	
	public static void LoginSuccess(){
		platform.OnLoginSuccess();
	}

	public static int IsLogin()	{
		return platform.IsLogin();
	}
	
	public static String GetInfo() {
		return platform.GetInfo();
	}
	
	public static void RefreshInfo() {
		platform.RefreshInfo();
	}
	
	public static String GetFriendList(int flag, int index) {
		return platform.GetFriendList(flag, index);
	}
	
	public static void RefreshFriendList() {
		platform.RefreshFriendList();
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The only forwarder that checks for null: without a platform it calls VikingLib's
		// ReqAuthSet and logs "null" instead of forwarding.
		if(platform == null)
			VikingLib.instance().ReqAuthSet();

		String tempMsg = "NotNull";
		if(platform == null)
			tempMsg = "null";

		Log.i("tester01::::::", tempMsg);
		
		if(platform != null)
			platform.onActivityResult(requestCode, resultCode, data);
	}
	
	public static void SendMessage(String id, String msg){
		platform.SendMessage(id, msg);
	}
	
	public static void Logout() {
		platform.Logout();
	}
	
	public static void SendPaymentInfo(String store, float price, String currency) {
		platform.SendPaymentInfo(store, price, currency);
	}
	
	public static void UnRegister() {
		platform.UnRegister();
	}

	public static int GetFriendListCount(int flag) {
		return platform.GetFriendListCount(flag);
	}

}
