// Stand-in for T store's in-app purchase library (billing, not rebuilt): an item's authorisation as the client reads it.
package com.feelingk.iap.net;

public class ItemAuthInfo
{
	public int pCount;
	public byte[] pExpireDate;
	public byte[] pToken;
}
