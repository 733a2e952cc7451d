// Stand-in for T store's in-app purchase library (billing, not rebuilt): the settings given to IAPLibInit.
package com.feelingk.iap;

public class IAPLibSetting
{
	public String AppID;
	public String BP_IP;
	public int BP_Port;
	public IAPLib.OnClientListener ClientListener;
}
