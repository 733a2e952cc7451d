/*
 * Bridges Google Play in-app billing to Unity. StartBillingService binds an IabHelper to the
 * current activity and, once its asynchronous setup succeeds, queries the inventory. Each purchase
 * found there, and each one completed through Buy, is sent to the Unity object "InAppBilling" as
 * JSON with "signedData" and "signature"; Unity later hands that same JSON back to ConsumeFinish,
 * which rebuilds the Purchase and consumes it. All of this shares one mBillingHelper, so
 * StartBillingService must run before Buy, ConsumeFinish or onActivityResult, and the hosting
 * activity has to forward its results to onActivityResult for a purchase to finish.
 */
package com.brarolix.InAppBilling;

import android.content.Intent;
import android.util.Log;

import com.brarolix.InAppBilling.util.IabHelper;
import com.brarolix.InAppBilling.util.IabResult;
import com.brarolix.InAppBilling.util.Inventory;
import com.brarolix.InAppBilling.util.Purchase;
import com.brarolix.Manager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager extends Manager
{
	/**
	 * Overrides the log tag used by the inherited Support, getActivity and UnitySendMessage.
	 */
	protected String TAG(){ return "com.brarolix.InAppBilling.BillingManager"; }
	
	/**
	 * Support runs here, so the reflective Unity lookup is ready before getActivity or
	 * UnitySendMessage is first used.
	 */
	private BillingManager()
	{
		Support();
	}
	
	// singleton pattern
	static BillingManager _instance = null;
	/**
	 * Creates the single instance on first call, which also runs the reflective lookup in the
	 * constructor.
	 */
	public static BillingManager instance()
	{	
		if ( _instance == null )
		{
			_instance = new BillingManager();
		}
		
		return _instance;
	}
	
	/**
	 * Passed to launchPurchaseFlow in Buy; the same code comes back with the activity result that
	 * must be forwarded to onActivityResult.
	 */
	public static final int RC_REQUEST = 10001; // arbitrary request code for the purchase flow

	/**
	 * Null until StartBillingService and again after EndBillingService; every other public method
	 * dereferences it.
	 */
	private IabHelper mBillingHelper = null;
	
	public void StartBillingService(String PublicKey,String PackageName)
	{
		// The helper is bound to whichever activity is current at this moment; an earlier one is
		// disposed first, so its binding doesn't stay open.
		if (mBillingHelper != null)
			mBillingHelper.dispose();
		mBillingHelper = new IabHelper(getActivity(), PublicKey);

		// debug logging stays disabled
		mBillingHelper.enableDebugLogging(false, TAG());

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mBillingHelper.startSetup(mSetupFinishedListener);
	}
	
	/**
	 * Runs when startSetup completes; only a successful setup goes on to query the inventory, so
	 * Unity gets OnQueryInventoryFinished only after OnIabSetupFinished reported Succeed.
	 */
	IabHelper.OnIabSetupFinishedListener mSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() 
	{
		public void onIabSetupFinished(IabResult result) 
		{
			Log.d(TAG(), "Setup Finished.");

			if (result.isSuccess()) 
            {
            	// Success
            	UnitySendMessage("InAppBilling", "OnIabSetupFinished", "Succeed");

            	// query inventory
            	mBillingHelper.queryInventoryAsync(mQueryInventoryFinishedListener);
			}
			else if (result.isFailure())
			{
				// Failure
            	UnitySendMessage("InAppBilling", "OnIabSetupFinished", "Failure");
			}
		}
	};
	
	IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
    	// Purchases still owned when the inventory is read are reported one message each as
    	// OnIabPurchaseMissingFinished, all before the closing OnQueryInventoryFinished, so Unity
    	// can pass them to ConsumeFinish.
    	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
    		if (result.isSuccess()) {
    			//利用inv拿到内部的purchase，监听进行的消费项目
    			List<Purchase> list = inv.getAllPurchases();
    			
    			for (Purchase p : list) {
    				// HERE can get purchase data
    				JSONObject ret = new JSONObject();
    				// If put throws, the partly filled object is still sent below and the error is
    				// only logged.
    				try {
    					ret.put("signedData", p.getOriginalJson());
    					ret.put("signature", p.getSignature());
    				} catch (JSONException e) {
    					Log.d(TAG(), "QueryInventoryFinishedListener error");
    				}
    				
    				// send to unity
            		UnitySendMessage("InAppBilling", "OnIabPurchaseMissingFinished", ret.toString());
    			}
    			
    			// Success
            	UnitySendMessage("InAppBilling", "OnQueryInventoryFinished", "Succeed");
    		} else {
    			// Failure
            	UnitySendMessage("InAppBilling", "OnQueryInventoryFinished", "Failure");
    		}
    	}
     };
     
     IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
     {
         public void onIabPurchaseFinished(IabResult result, Purchase purchase)
         {
        	 Log.d(TAG(), "Purchase finished: " + result + ", purchase: " + purchase);
        	 // A failure sends only the word Failure while success sends JSON, so Unity tells the
        	 // two apart by the content of one message name.
        	 if (result.isFailure()) 
        	 {
        		// Failure
              	UnitySendMessage("InAppBilling", "OnIabPurchaseFinished", "Failure");
        	 }
        	 else if (result.isSuccess())
        	 {
        		 // HERE can get purchase data
        		 JSONObject ret = new JSONObject();
        		 // Same JSON shape as the inventory messages, which is the shape ConsumeFinish
        		 // parses.
        		 try {
					ret.put("signedData", purchase.getOriginalJson());
					ret.put("signature", purchase.getSignature());
        		 } catch (JSONException e) {
					Log.d(TAG(), "OnIabPurchaseFinished error");
				 }
        		
				// send to unity
                UnitySendMessage("InAppBilling", "OnIabPurchaseFinished", ret.toString());
             }
         }
    };
    
    /**
     * Reports the outcome of the consumeAsync call started by ConsumeFinish; which purchase it was
     * is not passed on to Unity.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            if (result.isSuccess())
            {
            	UnitySendMessage("InAppBilling", "OnConsumeFinished", "Succeed");
            }
            else if (result.isFailure())
            {
            	UnitySendMessage("InAppBilling", "OnConsumeFinished", "Failure");
            }
        }
    };
	  
    /**
     * extraData goes through unchanged as the developer payload, and the flow is launched on
     * getActivity(), the activity that must forward its result to onActivityResult.
     */
    public void Buy(String product,String extraData)
	{
		Log.d(TAG(), "Buy " + product + " button clicked.");
        String payload = extraData;
        Log.d(TAG(), "Launching purchase flow for " + product);
        mBillingHelper.launchPurchaseFlow(getActivity(), product, RC_REQUEST,
        		mPurchaseFinishedListener, payload);
	}
    
    public void ConsumeFinish(String data)
    {
    	// Copied into a final local so the anonymous Runnable can capture it.
    	final String d = data;
    	
    	// Posted to the UI thread, so ConsumeFinish returns before consumption starts and the
    	// outcome arrives later through mConsumeFinishedListener.
    	getActivity().runOnUiThread(new Runnable(){
			public void run() {
				try {
					Log.d(TAG(), "ConsumeFinish " + d);
					JSONObject ret = new JSONObject(d);
					// Rebuilds the purchase as type "inapp" from the listeners' JSON; a missing
					// key throws JSONException, which only prints a stack trace, so Unity then
					// gets no OnConsumeFinished message.
					Purchase purchase = new Purchase("inapp", ret.getString("signedData"), ret.getString("signature"));
					
					// should consume item
	    			mBillingHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }
    
    public void onActivityResult (int requestCode, int resultCode, Intent data )
    {
		Log.d(TAG(), "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// The activity has to pass its results here so the flow started by Buy can reach
		// mPurchaseFinishedListener; StartBillingService must have run.
		mBillingHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    public void EndBillingService()
    {
    	if ( mBillingHelper != null)
    	{
    		mBillingHelper.dispose();
    	}
    	
    	// Clearing the field lets a later StartBillingService start fresh; until then the other
    	// public methods have no helper.
    	mBillingHelper = null;
    }
}
