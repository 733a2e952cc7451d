/*
 * Verifies at runtime what the app's own package has: granted permissions, declared activities,
 * services and receivers, and whether any receiver accepts a given broadcast intent. Each list
 * check fetches the PackageManager from the given Context and walks the names in order, logging
 * each one. It stops at the first missing or ungranted entry and returns false; an empty list
 * returns true because the loop never runs. checkPermission wraps one name in a list and delegates
 * to checkPermissions. No state is kept between calls.
 */
package com.valdaria.weme.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;

import com.valdaria.weme.WmLog;

import java.util.ArrayList;
import java.util.List;

public class AndroidManifestUtil {

    private static final String TAG = "AndroidManifestUtil";

    /**
     * Builds a one-element list so a single name goes through the same lookup, grant check and
     * logging as a batch.
     */
    public static boolean checkPermission(final Context context, final String permission) {
        WmLog.d(TAG, "checkPermission: " + permission);
        List<String> permissions = new ArrayList<String>();
        permissions.add(permission);
        return checkPermissions(context, permissions);
    }

    /**
     * A name passes only if it is a known permission and is also granted; either failure ends the
     * loop at once.
     */
    public static boolean checkPermissions(final Context context, final List<String> permissions) {
        WmLog.d(TAG, "Check permissions: " + permissions);
        boolean result = true;
        PackageManager pm = context.getPackageManager();
        for (String permissionName : permissions) {
            try {
                WmLog.d(TAG, "Check permission: " + permissionName);
                // An unknown permission name throws here before the grant check, so it counts as a
                // failure; permissionInfo is used only for logging.
                PermissionInfo permissionInfo = pm.getPermissionInfo(permissionName, PackageManager.GET_META_DATA);
                WmLog.d(TAG, "Check permission : " + permissionName + " protection level : " + permissionInfo.protectionLevel);
                // The grant is checked for the context's own package name.
                if(pm.checkPermission(permissionName, context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
                    continue;

                WmLog.e(TAG, "Not granted permission : " + permissionName);
                result = false;
                // Breaking here keeps result false and skips the remaining names, so they are
                // neither checked nor logged.
                break;
            } catch (PackageManager.NameNotFoundException e) {
                WmLog.e(TAG, "Not found permission : " + permissionName);
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Each name is resolved as a class inside the context's own package through
     * ComponentName(context, name), so a misspelled name or a class that is not declared throws
     * NameNotFoundException and fails the check.
     */
    public static boolean checkActivities(final Context context, final List<String> listActivities) {
        WmLog.d(TAG, "Check activities: " + listActivities);
        boolean result = true;
        PackageManager pkgMgr = context.getPackageManager();
        for (String name : listActivities) {
            WmLog.d(TAG, "Check activity : " + name);
            try {
                // The returned info is discarded; the check depends only on whether the lookup
                // throws.
                pkgMgr.getActivityInfo(new ComponentName(context, name), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                WmLog.e(TAG, "Not found Activity : " + name);
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Follows the checkActivities pattern, but looks up declared services.
     */
    public static boolean checkServices(Context context, List<String> listServices) {
        WmLog.d(TAG, "Check services: " + listServices);
        boolean result = true;
        PackageManager pkgMgr = context.getPackageManager();
        for (String name : listServices) {
            WmLog.d(TAG, "Check Service : " + name);
            try {
                pkgMgr.getServiceInfo(new ComponentName(context, name), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                WmLog.e(TAG, "Not found service : " + name);
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Looks up receivers declared in the manifest, so a receiver registered only at runtime in
     * code will not be found here.
     */
    public static boolean checkBroadcastReceivers(final Context context, final List<String> listReceivers) {
        WmLog.d(TAG, "Check receivers: " + listReceivers);
        boolean result = true;
        PackageManager pkgMgr = context.getPackageManager();
        for (String name : listReceivers) {
            WmLog.d(TAG, "Check Receiver : " + name);
            try {
                pkgMgr.getReceiverInfo(new ComponentName(context, name), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                WmLog.e(TAG, "Not found Receiver : " + name);
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Unlike the name checks, this resolves by intent, so a receiver from any installed package
     * whose filter accepts the intent counts. A null or empty result gives false.
     */
    public static boolean checkBroadcastReceiverIntent(final Context context, final Intent intent) {
        WmLog.d(TAG, "Check receivers: " + intent);
        PackageManager packagemanager = context.getPackageManager();
        List<ResolveInfo> resolves = packagemanager.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
        if(resolves != null && resolves.size() != 0)
            return true;

        return false;
    }
}
