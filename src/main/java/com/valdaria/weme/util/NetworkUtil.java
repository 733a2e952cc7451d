/*
 * Reads connectivity and radio details: whether the active network is connected, its type name,
 * the operator name and the Wi-Fi MAC address. Each method fetches the system service it needs
 * from the Context on every call and shares no state with the others. The first three fall back to
 * false or "unknown" when the service, the active network or the value is missing, and log the
 * reason.
 */
package com.valdaria.weme.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.valdaria.weme.WmLog;

public final class NetworkUtil {
	
	private NetworkUtil() {
	}

	private static final String TAG = "NetworkUtil";
	
	@SuppressWarnings("deprecation")
	public static boolean isNetworkConnected(final Context context) {
		WmLog.d(TAG, "isNetworkConnected()");
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			WmLog.e(TAG, "[isNetworkConnected] ConnectivityManager is null");
		} else {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo == null) {
				WmLog.e(TAG, "[isNetworkConnected] getActiveNetworkInfo is null");
			} else {
				connected = networkInfo.isConnected();
				WmLog.d(TAG, "[isNetworkConnected] ActiveNetworkInfo: " + networkInfo.toString());
				WmLog.d(TAG, "[isNetworkConnected] ActiveNetworkInfo: connected=" + connected);
			}
		}
		return connected;
	}

	@SuppressWarnings("deprecation")
    public static String getNetworkTypeName(final Context context) {
		String networkTypeName = "unknown";
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			WmLog.e(TAG, "[getNetworkTypeName] ConnectivityManager is null");
		} else {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo == null) {
				WmLog.e(TAG, "[getNetworkTypeName] getActiveNetworkInfo is null");
			} else {
				networkTypeName = networkInfo.getTypeName();
				WmLog.d(TAG, "[getNetworkTypeName] networkTypeName: " + networkTypeName);
				if(networkTypeName == null) {
					networkTypeName = "unknown";
				}
			}
		}
		return networkTypeName;
	}

	/**
	 * A null manager or null name gives "unknown", but an empty name is returned as is. A null
	 * manager is logged at debug level, unlike the other methods.
	 */
	public static String getNetworkOperatorName(final Context context) {
		String networkOperatorName = "unknown";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			WmLog.d(TAG, "[getNetworkOperatorName] TelephonyManager is null");
		} else {
			networkOperatorName = tm.getNetworkOperatorName();
			WmLog.d(TAG, "[getNetworkOperatorName] networkOperatorName: " + networkOperatorName);
			if (networkOperatorName == null) {
				WmLog.e(TAG, "[getNetworkOperatorName] networkOperatorName is null");
				networkOperatorName = "unknown";
			}
		}
		return networkOperatorName;
	}

	/**
	 * Returns an empty string when there is no connection info or no address; otherwise it returns
	 * whatever string the platform reports.
	 */
	public static String getMacAddress(final Context context) {
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		String macAddress = "";
		if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
			macAddress = wifiInfo.getMacAddress();
		}
		WmLog.d(TAG, "getMacAddress: " + macAddress);
		return macAddress;
	}
}
