package com.valdaria.weme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valdaria.weme.auth.AuthService;
import com.valdaria.weme.util.AppUtil;
import com.valdaria.weme.util.StringUtil;

public class WmWemeApp {
    private static final String TAG = "WmWemeApp";
    private static final String WEME_APP_URL_SCHEME = "weme://execute";
    private static final String WEME_APP_PACKAGE_NAME = "com.valdaria.weme";
    
	private WmWemeApp() {
    }
    
    public static boolean isInstalled( Context context ) {
    	return AppUtil.isAvailableIntent(context, WEME_APP_URL_SCHEME);
    }
    
    public static void launchMarketApp( Context context ) {
    	// Opens the market listing for the package without checking whether the app is installed.
    	AppUtil.runIntent(context, "market://details?id=" + WEME_APP_PACKAGE_NAME);
    }
    
    public static boolean launchHome( Context context ) {
    	if( !isInstalled(context) ) {
    		return false;
    	}

    	launchApp(context, "home");
    	
    	return true;
    }
    
    public static boolean launchGameHome( Context context ) {
    	if( !isInstalled(context) ) {
    		return false;
    	}

    	launchApp(context, "game.home");
    	
    	return true;
    }
    
    /**
     * Does nothing when WmCore.getInstance() returns null, so the callers' true result reflects
     * only the installed check.
     */
    private static void launchApp( Context context, String uriHost ) {
    	WmCore wmCore = WmCore.getInstance();
    	
    	if( wmCore != null ) {
        	// Defaults to 9. Only a configured domain of "kakao", in any case, yields 7, so
        	// "weme", null or any other domain keeps 9.
        	int platformCode = 9;
    		
    		String type = wmCore.getConfiguration().getDomain();
    		if ("kakao".equalsIgnoreCase(type)) {
    			platformCode = 7;
    		} else if ("weme".equalsIgnoreCase(type)) {
    			platformCode = 9;
    		}
    		
    		String wemeExecuteUri = "wemeui://" + uriHost + "?gameCode=" + wmCore.getConfiguration().getGameCode() + "&platformCode=" + platformCode;
    		
    		if( wmCore.isAuthorized() ) {
    			String userId = AuthService.getUserId();
    			String playerKey = wmCore.getPlayerKey();
    			
    			if( userId != null ) {
    				wemeExecuteUri += "&userId=" + userId;
    			}
    			
    			if( playerKey != null ) {
    				wemeExecuteUri += "&playerKey=" + playerKey;
    			}
    		}
    		
        	// The whole wemeui target is encoded as one value, so its own ? and & characters do
        	// not split the outer uri parameter.
        	final String urlScheme = WEME_APP_URL_SCHEME + "?uri=" + StringUtil.getUrlEncodedString(wemeExecuteUri);
        	
        	Intent intent = new Intent( Intent.ACTION_VIEW );
        	intent.setData( Uri.parse( urlScheme ) );
	        // NEW_TASK lets startActivity work when the context is not an Activity.
	        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        	WmLog.d( TAG, "launch view: " + intent );
    		
    		context.startActivity( intent );
    	}
    }
}
