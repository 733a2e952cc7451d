// Stand-in for T store's in-app purchase library (billing, not rebuilt): the client listener that the purchase dialog answers.
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib
{
	public interface OnClientListener
	{
		Boolean onItemQueryComplete();
		void onItemPurchaseComplete();
		void onWholeQuery(ItemAuth[] items);
		void onItemAuthInfo(ItemAuthInfo itemAuth);
		void onItemUseQuery(ItemUse item);
		void onError(int code, int subCode);
		void onDlgError();
		void onDlgPurchaseCancel();
		void onDlgAutoPurchaseInfoCancel();
		void onJoinDialogCancel();
		void onPurchaseDismiss();
	}
}
