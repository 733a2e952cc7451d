package com.brarolix.InAppBilling.util;

/**
 * Outcome of a billing call: the billing service's response code (0 is success) and a message.
 */
public class IabResult
{
	int mResponse;
	String mMessage;
	
	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}
	
	public boolean isSuccess()
	{
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
	
	public boolean isFailure()
	{
		return !isSuccess();
	}
	
	public String toString()
	{
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
