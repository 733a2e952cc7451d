// Stand-in for Google Play's in-app billing service (billing, not rebuilt): answers unpaid. Only a test's own payNextBuy(key) makes the next buy pay, signed with that test's key.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing is supported, nothing is owned, every buy ends cancelled by the user and consuming what is
 * not owned fails. A paid buy is owned until consumed. Google's key can't be had and none ships here:
 * a paid purchase is signed (SHA1withRSA, Base64) with the private key that the test's own call hands
 * in, and carries an empty signature when it hands none.
 */
public class StandInBillingService extends IInAppBillingService.Stub
{
	static final int OK = 0;
	static final int USER_CANCELED = 1;
	static final int ITEM_NOT_OWNED = 8;

	private final Context context;
	private final Map<String, String> owned = new LinkedHashMap<String, String>(); // token -> purchase data
	private final Map<String, String> signatures = new LinkedHashMap<String, String>(); // token -> signature
	private boolean payNext;
	private PrivateKey signer;
	private String buying; // purchase data of the buy screen last opened

	public StandInBillingService(Context context)
	{
		this.context = context;
	}

	/** A test's own call: the next buy that ends pays, signed with the test's key (null: unsigned). */
	public synchronized void payNextBuy(PrivateKey key)
	{
		payNext = true;
		signer = key;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return OK;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		try {
			buying = new JSONObject().put("productId", sku).put("developerPayload", developerPayload)
					.put("purchaseToken", UUID.randomUUID().toString()).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, 0));
		return answer;
	}

	/**
	 * The end of the buy screen last opened, for the host's part to hand to the activity's
	 * onActivityResult: fills the result data and answers the result code.
	 */
	public synchronized int finishBuy(Intent data)
	{
		String purchase = buying;
		buying = null;
		if (purchase == null || !payNext)
		{
			data.putExtra("RESPONSE_CODE", USER_CANCELED);
			return Activity.RESULT_CANCELED;
		}
		payNext = false;
		String signature = "";
		try {
			if (signer != null)
			{
				Signature sig = Signature.getInstance("SHA1withRSA");
				sig.initSign(signer);
				sig.update(purchase.getBytes(StandardCharsets.UTF_8));
				signature = Base64.encodeToString(sig.sign(), Base64.NO_WRAP);
			}
			String token = new JSONObject(purchase).getString("purchaseToken");
			owned.put(token, purchase);
			signatures.put(token, signature);
		} catch (JSONException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		data.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", signature);
		return Activity.RESULT_OK;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures.values()));
		return answer;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		signatures.remove(purchaseToken);
		return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}
}
