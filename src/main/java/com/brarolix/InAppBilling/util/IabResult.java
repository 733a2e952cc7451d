package com.brarolix.InAppBilling.util;

/**
 * Outcome of a billing call: the billing service's response code (0 is success) and a message.
 */
public class IabResult
{
	int mCode;
	String mText;
	
	public IabResult(int code, String text)
	{
		mCode = code;
		mText = text;
	}
	
	public boolean isSuccess()
	{
		return mCode == IabHelper.OK;
	}
	
	public boolean isFailure()
	{
		return !isSuccess();
	}
	
	public String toString()
	{
		return mText + " (" + mCode + ")";
	}
}
