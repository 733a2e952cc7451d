package com.brarolix.InAppBilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service signed it: its JSON data, the signature, and the token read
 * from the data. The signature is not verified here; the game gets both.
 */
public class Purchase
{
	String mOriginalJson;
	String mSignature;
	String mToken;
	
	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
	{
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mToken = new JSONObject(jsonPurchaseInfo).optString("purchaseToken");
	}
	
	public String getOriginalJson()
	{
		return mOriginalJson;
	}
	
	public String getSignature()
	{
		return mSignature;
	}
	
	String getToken()
	{
		return mToken;
	}
}
