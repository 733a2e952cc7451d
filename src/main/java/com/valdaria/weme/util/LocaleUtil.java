/*
 * Reports the country code of the JVM's default locale.
 */
package com.valdaria.weme.util;

import com.valdaria.weme.WmLog;

import java.util.Locale;

public final class LocaleUtil {
    
    private LocaleUtil() {
        
    }

    private static final String TAG = "LocaleUtil";
    
    public static String getCountry() {
        
        Locale locale = Locale.getDefault();
    
        String country = locale.getCountry();  
        
        WmLog.v(TAG, "getCountry: " + country);
        
        // Only null becomes "ZZ"; a locale with no country returns its empty code unchanged.
        return (country == null) ? "ZZ" : country;
    }
}
