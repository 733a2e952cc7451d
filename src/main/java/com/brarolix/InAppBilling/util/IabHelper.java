/*
 * Wraps Google Play's in-app billing service for one game. startSetup binds the service, and the
 * other calls use mBilling, which is set only once onServiceConnected runs, so setup must finish
 * first. A purchase runs in two halves: launchPurchaseFlow stores the request code and listener,
 * and handleActivityResult, fed from the activity's onActivityResult, reads the answer, verifies
 * it and clears the listener. Inventory and consume calls run on new threads, and every answer is
 * posted through mHandler to the main looper. dispose unbinds and drops the binder and any waiting
 * listener.
 */
package com.brarolix.InAppBilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Binds Google Play's in-app billing service (API 3) and talks to it. Every listener answers on the
 * main thread. A purchase counts only when its signature verifies with the game's public key.
 */
public class IabHelper
{
	/**
	 * Billing service response codes: 0 is success, 3 is also used here when nothing can be bound,
	 * and 6 stands for any remote or local failure.
	 */
	static final int OK = 0;
	static final int UNAVAILABLE = 3;
	static final int ERROR = 6;
	/**
	 * Sent as the API version with every call to the service.
	 */
	static final int API_VERSION = 3;
	/**
	 * Only managed in-app items are queried, bought and consumed, never subscriptions.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Key of the response code in every Bundle or Intent the service returns.
	 */
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	
	Context mContext;
	String mSignatureBase64;
	boolean mLogging = false;
	String mLogTag = "IabHelper";
	/**
	 * Null until onServiceConnected, and again after a disconnect or dispose.
	 */
	IInAppBillingService mBilling;
	/**
	 * Kept so that dispose can unbind; null when bindService refused.
	 */
	ServiceConnection mConnection;
	/**
	 * Posts every listener call onto the main thread, whichever thread produced the result.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	
	// the purchase flow waiting for its activity result
	int mFlowRequest;
	/**
	 * Non-null only while a purchase flow waits; handleActivityResult treats null as "nothing
	 * pending", so each flow is answered at most once.
	 */
	OnIabPurchaseFinishedListener mFlowListener;
	
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}
	
	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}
	
	/**
	 * Purchase is non-null only when result is a success.
	 */
	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
	
	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
	
	/**
	 * base64PublicKey: the game's X.509 RSA public key in Base64, which verifies purchase signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey)
	{
		// The application context, so the helper holds no activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}
	
	/**
	 * True when signature (Base64) is the SHA1withRSA signature of signedData under the public key.
	 */
	boolean verifyPurchase(String signedData, String signature)
	{
		try
		{
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			// Null or empty signature gives false; the key is decoded and loaded first, so a bad
			// key still ends in the catches below.
			return signature != null && !signature.isEmpty() && sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (GeneralSecurityException e)
		{
			// Both catches end in false below, so a malformed key or signature reads as "not
			// verified".
			log("Signature not verified: " + e);
		}
		catch (IllegalArgumentException e)
		{
			log("Signature or key not Base64: " + e);
		}
		return false;
	}
	
	public void enableDebugLogging(boolean enable, String tag)
	{
		mLogging = enable;
		mLogTag = tag;
	}
	
	void log(String msg)
	{
		// Nothing is logged until enableDebugLogging(true, tag) is called.
		if (mLogging) Log.d(mLogTag, msg);
	}
	
	/**
	 * Binds the billing service and checks that it supports in-app items.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mConnection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				log("Bound");
				// Turns the raw binder into the AIDL interface used by all later calls.
				mBilling = IInAppBillingService.Stub.asInterface(service);
				int response;
				try
				{
					// The support answer becomes the setup result as is, so 0 means setup
					// succeeded.
					response = mBilling.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					response = ERROR;
				}
				// Posted, not called, so the listener runs on a later turn of the main looper.
				answerSetup(listener, new IabResult(response, "Setup: in-app billing support"));
			}
			
			public void onServiceDisconnected(ComponentName name)
			{
				mBilling = null;
			}
		};
		
		// The package is set explicitly because Android 5.0 and later refuse to bind implicit
		// service intents.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// On refusal no connection is kept, so dispose will not unbind, and setup answers with
		// code 3.
		if (!mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE))
		{
			mConnection = null;
			answerSetup(listener, new IabResult(UNAVAILABLE, "Nothing to bind"));
		}
	}
	
	void answerSetup(final OnIabSetupFinishedListener listener, final IabResult result)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				listener.onIabSetupFinished(result);
			}
		});
	}
	
	/**
	 * Lists the owned purchases on a background thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		// getPurchases is a blocking binder call, so it runs off the main thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				int response;
				Inventory inv = null;
				try
				{
					Bundle owned = mBilling.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					// A Bundle without RESPONSE_CODE yields 0 here and is read as success.
					response = owned.getInt(RESPONSE_CODE);
					if (response == OK)
					{
						// The two lists are parallel: entry i of the data is signed by entry i of
						// the signatures.
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						List<Purchase> purchases = new ArrayList<Purchase>();
						for (int i = 0; i < data.size(); i++)
						{
							// Purchases that fail verification are dropped silently; with three
							// owned and one bad signature the inventory holds two and the result
							// is still OK.
							if (verifyPurchase(data.get(i), signatures.get(i)))
							{
								purchases.add(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
							}
						}
						// inv stays null whenever the response is not OK.
						inv = new Inventory(purchases);
					}
				}
				catch (RemoteException e)
				{
					response = ERROR;
				}
				catch (JSONException e)
				{
					// One purchase whose data is not JSON fails the whole query with ERROR and a
					// null inventory.
					response = ERROR;
				}
				
				final IabResult result = new IabResult(response, "Inventory");
				// Final copies so that the posted Runnable can read them.
				final Inventory inventory = inv;
				mHandler.post(new Runnable()
				{
					public void run()
					{
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Starts the billing service's buy intent for result on act; the flow ends in
	 * handleActivityResult with the same requestCode.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		log("Buying " + sku);
		int response;
		try
		{
			// extraData goes to the service as the developer payload of the buy intent.
			Bundle buy = mBilling.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			response = buy.getInt(RESPONSE_CODE);
			if (response == OK)
			{
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				// Stored before the buy screen starts, so handleActivityResult can match the
				// result.
				mFlowRequest = requestCode;
				mFlowListener = listener;
				// The result comes back to act's onActivityResult, which must pass it to
				// handleActivityResult.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				// The listener is answered later, from handleActivityResult.
				return;
			}
		}
		catch (RemoteException e)
		{
			response = ERROR;
		}
		catch (SendIntentException e)
		{
			response = ERROR;
		}
		// Drops any earlier waiting flow; the listener is answered now with the service's own
		// code, or 6 after an exception.
		mFlowListener = null;
		answerPurchase(listener, new IabResult(response, "Buy not started"), null);
	}
	
	/**
	 * Ends the purchase flow started with requestCode. Ignores any other request.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results for other request codes are ignored, as is any repeat after the first answer.
		if (requestCode != mFlowRequest || mFlowListener == null)
		{
			return;
		}
		OnIabPurchaseFinishedListener listener = mFlowListener;
		// Cleared before answering, so a second result with the same code is ignored.
		mFlowListener = null;
		
		if (data == null)
		{
			data = new Intent();
		}
		// A missing RESPONSE_CODE counts as OK, leaving the decision to resultCode and the signed
		// data.
		int response = data.getIntExtra(RESPONSE_CODE, OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		log("Purchase result " + resultCode + ", response " + response);
		
		Purchase purchase = null;
		// All four must hold; for example RESULT_CANCELED with response 0 is not a purchase.
		if (resultCode == Activity.RESULT_OK && response == OK && purchaseData != null && verifyPurchase(purchaseData, signature))
		{
			try
			{
				purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
			}
			catch (JSONException e)
			{
				log("Unreadable: " + purchaseData);
			}
		}
		
		if (purchase != null)
		{
			answerPurchase(listener, new IabResult(OK, "Bought"), purchase);
		}
		else
		{
			// A failure never reports 0: a canceled result with response 0 becomes 6, while any
			// non-zero service code passes through unchanged.
			answerPurchase(listener, new IabResult(response == OK ? ERROR : response, "Not bought"), null);
		}
	}
	
	void answerPurchase(final OnIabPurchaseFinishedListener listener, final IabResult result, final Purchase purchase)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}
	
	/**
	 * Consumes the purchase by its token on a background thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		// consumePurchase is a blocking binder call, so it runs on its own thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				int response;
				try
				{
					// The token comes from the purchase JSON's purchaseToken, and is empty when
					// that field is absent.
					response = mBilling.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				}
				catch (RemoteException e)
				{
					response = ERROR;
				}
				
				final IabResult result = new IabResult(response, "Consume");
				mHandler.post(new Runnable()
				{
					public void run()
					{
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Unbinds the billing service.
	 */
	public void dispose()
	{
		// Unbinds only when a bind was started.
		if (mConnection != null)
		{
			mContext.unbindService(mConnection);
		}
		// Cleared so that later activity results are ignored.
		mConnection = null;
		mBilling = null;
		mFlowListener = null;
	}
}
