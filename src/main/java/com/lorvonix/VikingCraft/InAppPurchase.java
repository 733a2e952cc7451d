/*
 * Runs a single in-app purchase through the IAPLib billing library. onCreate reads pid, tid and
 * appid from the intent extras, initialises the library with mClientListener and opens the
 * purchase dialog for PID. With no PID it closes at once. A completed purchase forwards TID to
 * VikingLib.RequestPurchaseTStore. The completion callback, onDlgError and each dialog cancel
 * callback end in finish, which asks VikingLib to refresh the cash balance.
 */
package com.lorvonix.VikingCraft;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class InAppPurchase extends IAPActivity
{	
	String AppID = "";
	String PID = "";
	String TID = "";
	String NAME = "";
	byte[] content = null;
	
	
	IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener()
	{
		@Override
		public Boolean onItemQueryComplete() {
			return true;
		}

		@Override
		public void onItemPurchaseComplete() {
			VikingLib.instance().RequestPurchaseTStore(TID);
			
			finish();
		}

		@Override
		public void onWholeQuery(ItemAuth[] items) {

		}

		@Override
		public void onItemAuthInfo(ItemAuthInfo itemAuth) {
			String strOut = "";
			// Builds a line of the form PID : count : expiry for a short toast.
			strOut += PID + " : " + itemAuth.pCount + " : " + new String(itemAuth.pExpireDate);
			
			ShowToast(getApplicationContext(), strOut);
			
			if (itemAuth.pToken != null) {
				Log.d("com.lorvonix.VikingCraft", "pToken received");				
			}
		}

		@Override
		public void onItemUseQuery(ItemUse item) {

		}

		@Override
		public void onError(int arg0, int arg1) 
		{
			// Every error code falls to the default branch, which only logs both codes and leaves
			// the activity open.
			switch(arg0)
			{
				default:
				{
					Log.d("com.lorvonix.VikingCraft", "arg0 = " + arg0 + ", arg1 = " + arg1);
					break;
				}
			}
		}

		@Override
		public void onDlgError() {
			Log.i("viking", "onDlgError");
			finish();
		}

		@Override
		public void onDlgPurchaseCancel() {
			Log.i("viking", "onDlgPurchaseCancel");
			finish();
		}
		
		@Override
		public void onDlgAutoPurchaseInfoCancel() {
			Log.i("viking", "onDlgAutoPurchaseInfoCancel");
			finish();
		}
		
		@Override
		public void onJoinDialogCancel() {
			Log.i("viking", "onJoinDialogCancel");
			finish();
		}
		
		@Override
		public void onPurchaseDismiss() {
			Log.i("viking", "onPurchaseDismiss");
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		PID = getIntent().getExtras().getString("pid");
		TID = getIntent().getExtras().getString("tid");
		AppID = getIntent().getExtras().getString("appid");
		
		if( PID != null && !PID.equals("") )
		{
			// PID 값이 넘어왔으면, 결제창을 띄우자
			
			IAPLibSetting libSetting = new IAPLibSetting();
			
			libSetting.AppID = AppID;
			libSetting.BP_IP = null;
			libSetting.BP_Port = 0;
			libSetting.ClientListener = mClientListener;
			
			Log.d("com.lorvonix.VikingCraft", "PID = " + PID);
			Log.d("com.lorvonix.VikingCraft", "TID = " + TID);
			Log.d("com.lorvonix.VikingCraft", "AppID = " + AppID);
			
			try
			{
				// An initialisation exception is only printed, so the purchase dialog is still
				// requested afterwards.
				IAPLibInit(libSetting);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			popPurchaseDlg(PID, null, TID, null);
		}
		else
		{
			// PID == NULL 이면, error
			Log.i("viking", "PID == NULL ");
			finish();
		}
	}
	
	@Override
	public void finish()
	{
		// Every close path, including the missing-PID case, triggers UpdateCash, so the balance
		// refreshes whether or not a purchase went through.
		super.finish();
		
		VikingLib.instance().UpdateCash();
		Log.i("viking", "InAppPurchase finish");
	}
	
	public void ShowToast(Context context, String str)
	{
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		toast.show();
	}
}
