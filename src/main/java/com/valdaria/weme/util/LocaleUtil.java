package com.valdaria.weme.util;

import com.valdaria.weme.WmLog;

import java.util.Locale;

public final class LocaleUtil {
    
    private LocaleUtil() {
        
    }

    private static final String TAG = "LocaleUtil";
    
    public static String getCountry() {
        
        Locale local = Locale.getDefault();
    
        String country = local.getCountry();  
        
        WmLog.v(TAG, "getCountry: " + country);
        
        // A locale without a region gives an empty country, not null, and that empty value passes
        // through unchanged.
        return (country == null) ? "ZZ" : country;
    }
}
