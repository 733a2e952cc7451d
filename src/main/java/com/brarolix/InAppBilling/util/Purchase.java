package com.brarolix.InAppBilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service signed it: its JSON data, the signature, and the token read
 * from the data. The signature is not verified here; the game gets both.
 */
public class Purchase
{
	String mJson;
	String mSign;
	String mPurchaseToken;
	
	public Purchase(String itemType, String json, String signature) throws JSONException
	{
		mJson = json;
		mSign = signature;
		mPurchaseToken = new JSONObject(json).optString("purchaseToken");
	}
	
	public String getOriginalJson()
	{
		return mJson;
	}
	
	public String getSignature()
	{
		return mSign;
	}
	
	String getToken()
	{
		return mPurchaseToken;
	}
}
