/*
 * Static entry points that open a login dialog for Facebook, Twitter or Weme. Each method logs its
 * inputs, then posts the building and showing of the dialog to the activity's UI thread, so
 * callers may invoke it from any thread. The callback is handed to the dialog unchanged and is
 * never called from this class.
 */
package com.valdaria.weme;

import android.app.Activity;

import com.valdaria.weme.oauth.FacebookLoginDialog;
import com.valdaria.weme.oauth.TwitterLoginDialog;
import com.valdaria.weme.oauth.WemeLoginDialog;

import java.util.List;

public final class WmOAuth {
	private static final String TAG = "WmOAuth";
	public static final String DOMAIN = "OAUTH";
	
    /**
     * Receives the login outcome as a WmError together with the resulting auth data. This class
     * only passes it through to the dialogs.
     */
    public interface WmOAuthLoginCallback {
        void onLogin( WmError error, WmAuthData authInfo );
    }
	
    private WmOAuth() {
    }
	
    public static void loginFacebook( final Activity activity, final String appId, final String redirectUri, final List<String> permissions, final WmOAuthLoginCallback callback ) {
        WmLog.d( TAG, "loginFacebook: " + appId + " : " + redirectUri + " : " + permissions );
        // runOnUiThread runs the runnable at once when already on the UI thread and otherwise
        // queues it, so the dialog is always built on the UI thread.
        activity.runOnUiThread( new Runnable() {
			public void run() {
	            new FacebookLoginDialog( activity, appId, redirectUri, permissions, callback ).show();
			}
		} );
    }
	
    public static void loginTwitter( final Activity activity, final String consumerKey, final String consumerSecret, final String callbackUrl, final WmOAuthLoginCallback callback ) {
        WmLog.d( TAG, "loginTwitter: " + consumerKey + " : " + callbackUrl );
        activity.runOnUiThread( new Runnable() {
			public void run() {
	            new TwitterLoginDialog( activity, consumerKey, consumerSecret, callbackUrl, callback ).show();
			}
		} );
    }
	
    public static void loginWeme( final Activity activity, final String clientId, final String clientSecret, final WmOAuthLoginCallback callback ) {
        WmLog.d( TAG, "loginWeme: " + clientId );
        activity.runOnUiThread( new Runnable() {
			public void run() {
	            new WemeLoginDialog( activity, clientId, clientSecret, callback ).show();
			}
		} );
    }
}
