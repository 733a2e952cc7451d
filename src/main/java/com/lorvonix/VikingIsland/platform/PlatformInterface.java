/*
 * Base for a login platform. Init stores the activity and the shared VikingLib instance and parses
 * the init JSON for subclasses, returning 0 on success and -1 for invalid JSON. Subclasses supply
 * every other operation.
 */
package com.lorvonix.VikingIsland.platform;

import android.app.Activity;
import android.content.Intent;

import com.lorvonix.VikingCraft.VikingLib;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlatformInterface {
	/**
	 * Static, so it holds whatever the most recent Init set.
	 */
	protected static VikingLib vikingLib;
	protected Date infoTimeStamp;
	protected Date friendListTimeStamp;
	
	public abstract void RefreshFriendList();
	
	public abstract String GetFriendList(int flag, int index);	
	
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	
	public abstract void Logout();	

	public abstract void RefreshInfo();	

	public abstract void UnRegister();	

	public abstract void SendPaymentInfo(String platform, float price, String currency);
	
	protected JSONObject initJson;
	
	public abstract int GetFriendListCount(int flag);

	protected Activity activity;
	public int Init(Activity argActivity, String argString) {
		vikingLib = VikingLib.instance();
		int ret = -1;
		try {
			activity = argActivity;
			// On a parse error the activity is already replaced, but initJson keeps its previous
			// value.
			initJson = new JSONObject(argString);
			ret = 0;
		} 
		catch (JSONException e) { }

		return ret;
	}

	public abstract int Login01();	

	public abstract int Login02();	

	public abstract int IsLogin();	

	public abstract String GetInfo();
	
	public abstract void SendMessage(String userId, String msg);

	public abstract void OnLoginSuccess();
}
