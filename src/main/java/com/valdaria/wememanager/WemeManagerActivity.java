/*
 * Unity's player activity, extended to route activity results by request code: the billing
 * manager's code goes to BillingManager, and code 255 makes VikingLib close its network status.
 */
package com.valdaria.wememanager;

import android.content.Intent;
import android.os.Bundle;

import com.brarolix.InAppBilling.BillingManager;
import com.lorvonix.VikingCraft.VikingLib;
import com.unity3d.player.UnityPlayerActivity;

public class WemeManagerActivity extends UnityPlayerActivity 
{
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Unity's own handling runs first for every result. Request codes other than the two below
		// get no further handling here.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BillingManager.RC_REQUEST)
		{
			// the purchase flow's result
			BillingManager.instance().onActivityResult(requestCode, resultCode, data);
		}
		else if (requestCode == 255)
		{
			// the settings screen that VikingLib.OpenNetworkManager opened has closed
			VikingLib.instance().CloseNetworkStatus();
		}
	}
}
