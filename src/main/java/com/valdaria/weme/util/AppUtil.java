package com.valdaria.weme.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.valdaria.weme.WmLog;

import java.util.List;

public final class AppUtil {

	private static final String TAG = "AppUtil";
	private static final String SCHEME_DELIMITER = "://";
	
	private AppUtil() {
		
	}
	
	public static boolean isAvailableIntent(final Context context, final String appUri) {
		WmLog.d(TAG, "isAvailableIntent: " + appUri);
		boolean isExistApp = false;
		if (context == null || TextUtils.isEmpty(appUri)) {
			return isExistApp;
		}
		String tempAppUri = appUri;
		if (!tempAppUri.contains(SCHEME_DELIMITER)) {
			tempAppUri = tempAppUri + SCHEME_DELIMITER;
		}
		Uri uri = Uri.parse(tempAppUri);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// MATCH_DEFAULT_ONLY limits results to activities with CATEGORY_DEFAULT, which implicit
		// startActivity calls require.
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list == null) {
			WmLog.d(TAG, "isAvailableIntent: " + tempAppUri + " returns " + false);
		} else {
			isExistApp = list.size() > 0;
			WmLog.d(TAG, "isAvailableIntent: " + tempAppUri + " returns " + isExistApp);
		}
		return isExistApp;
	}
	
	/**
	 * Returns false and starts nothing when no handler exists. The normalisation below must stay
	 * identical to isAvailableIntent's so that the intent started is the one that was checked.
	 */
	public static boolean runIntent(final Context context, final String appUri) {
		WmLog.d(TAG, "runIntent: " + appUri);
		boolean isAvailable = isAvailableIntent(context, appUri);
		if (isAvailable) { 
			String tempAppUri = appUri;
			if (!tempAppUri.contains(SCHEME_DELIMITER)) {
				tempAppUri = tempAppUri + SCHEME_DELIMITER;
			}
			Uri uri = Uri.parse(tempAppUri);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// NEW_TASK is required when the context is not an Activity. SINGLE_TOP reuses the
			// target if it is already on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}
		return false;
	}
	
	/**
	 * There is no resolution check here, so startActivity throws ActivityNotFoundException when
	 * nothing can view the URL. setFlags replaces any existing flags.
	 */
	public static void runWebIntent(final Context context, final String url) {
		WmLog.d(TAG, "runWebIntent: " + url);
		Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		context.startActivity(myIntent);
	}
	
	public static void killAppProcess() {
		WmLog.d(TAG, "killAppProcess()");
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}
	
	/**
	 * Asks only for the top running task and compares its top activity's package
	 * case-insensitively. Any exception, for example from an empty task list, is logged and the
	 * method returns false.
	 */
	public static boolean isAppForeground(Context context) {
		
		boolean isForeground = false;
		
		try {
			ActivityManager am      = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ComponentName  cn       = am.getRunningTasks(1).get(0).topActivity;
			String         current  = cn.getPackageName();
			
			WmLog.d(TAG, "isAppForeground: " + current);
			isForeground = context.getPackageName().equalsIgnoreCase(current);
			
		} catch( Exception ex ) {
			WmLog.e(TAG, ex.toString(), ex);
		}
		
		return isForeground;
	}
}
