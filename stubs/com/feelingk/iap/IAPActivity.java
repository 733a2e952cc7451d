// Stand-in for T store's in-app purchase library (billing, not rebuilt): answers unpaid, the purchase dialog ends
// cancelled. Only a test's own call to payNextPurchase makes the next purchase pay.
package com.feelingk.iap;

import android.app.Activity;

public class IAPActivity extends Activity
{
	private static boolean payNext;
	private IAPLibSetting setting;

	/** For tests only: the next purchase dialog pays. */
	public static void payNextPurchase()
	{
		payNext = true;
	}

	public void IAPLibInit(IAPLibSetting setting)
	{
		this.setting = setting;
	}

	public void popPurchaseDlg(String productId, String productName, String tid, String bpInfo)
	{
		IAPLib.OnClientListener listener = setting.ClientListener;
		if (payNext) {
			payNext = false;
			listener.onItemPurchaseComplete();
		} else {
			listener.onDlgPurchaseCancel();
		}
	}
}
