package com.valdaria.weme.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyUtil {
    
    private TelephonyUtil() {
        
    }

    /**
     * Returns getLine1Number's result directly, with no fallback value unlike NetworkUtil.
     */
    public static String getPhoneNumber(final Context context) {
        
        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getLine1Number();
    }
}
