/*
 * Opens each WmOAuth sign-in dialog on a running activity after WmCore has started, then plays the
 * browser's part. It reads the URL the dialog's WebView loaded, asks Host.get for that page's
 * redirect for a named user, and feeds the redirect to the dialog's WebViewClient. The callback
 * stores the error and auth data in a shared reference, which redirect clears before each wait. A
 * successful result is then passed to WmCore.login.
 */
package com.valdaria.weme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.valdaria.weme.WmError.WmErrorCode;
import com.valdaria.weme.broker.Host;
import com.valdaria.wememanager.WemeManagerActivity;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The sign-in dialogs against the servers' stand-in; the host's part follows each page to its redirect. */
@RunWith(RobolectricTestRunner.class)
public class WmOAuthTest {
	private Activity activity;
	private final AtomicReference<Object[]> result = new AtomicReference<Object[]>();
	/**
	 * Stores {error, authData}; the helpers wait until it is non-null.
	 */
	private final WmOAuth.WmOAuthLoginCallback callback = (error, authData) -> result.set(new Object[] { error, authData });

	@Before
	public void setUp() {
		Host.prepare();
		// setup() drives the activity through create, start and resume so dialogs can attach to
		// it.
		activity = Robolectric.buildActivity(WemeManagerActivity.class).setup().get();
		AtomicReference<WmError> started = new AtomicReference<WmError>();
		// A fresh game code per test keeps each test's server state apart; the domain here is
		// weme.
		WmCore.start(activity, new WmConfiguration(WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_BETA, "o" + System.nanoTime(), "1.0",
				"weme", "google"), started::set);
		assertEquals(0, Host.await(started::get).getCode());
	}

	@Test
	public void signInAndLogin() {
		WmOAuth.loginFacebook(activity, "fb-app", "http://localhost/fb", Collections.singletonList("user_friends"), callback);
		// The page's scope holds email ahead of the requested user_friends.
		assertTrue(page().contains("scope=email,user_friends"));
		login(follow("ann"), "facebook", "fbUserId");
		WmOAuth.loginTwitter(activity, "ck", "cs", "http://localhost/tw", callback);
		login(follow("ann"), "twitter", "twitterUserId");
		WmOAuth.loginWeme(activity, "weme-client", "secret", callback);
		login(follow("ann"), "weme", "wemeMemberNo");
	}

	@Test
	public void cancelAndErrors() {
		WmOAuth.loginFacebook(activity, "fb-app", "http://localhost/fb", null, callback);
		assertEquals(WmErrorCode.WM_ERR_USER_CANCELED, redirect("http://localhost/fb?error=access_denied&error_reason=user_denied").getCode());
		WmOAuth.loginFacebook(activity, "fb-app", "http://localhost/fb", null, callback);
		assertEquals(WmErrorCode.WM_ERR_AUTH_FAILURE, redirect("http://localhost/fb#expires=5183999").getCode());
		WmOAuth.loginWeme(activity, "weme-client", "secret", callback);
		WmError refused = redirect("weme://oauth.response?state=s&error_no=400&error_msg=denied");
		assertEquals("400 denied", refused.getCode() + " " + refused.getDescription());
		WmOAuth.loginWeme(activity, "weme-client", "secret", callback);
		assertEquals(WmErrorCode.WM_ERR_AUTH_FAILURE, redirect("weme://oauth.response?state=s").getCode());

		// the token endpoints refuse: no callback address, then a verifier that Twitter never gave
		result.set(null);
		// With no page loaded, the result is awaited directly instead of through redirect.
		WmOAuth.loginTwitter(activity, "ck", "cs", "", callback);
		assertEquals(WmErrorCode.WM_ERR_AUTH_FAILURE, ((WmError) Host.await(result::get)[0]).getCode());
		WmOAuth.loginTwitter(activity, "ck", "cs", "http://localhost/tw", callback);
		// Waits only until the dialog has loaded its page, so the redirect below has a WebView to
		// go to.
		page();
		assertEquals(WmErrorCode.WM_ERR_AUTH_FAILURE, redirect("http://localhost/tw?oauth_token=t&oauth_verifier=stale").getCode());
		WmOAuth.loginTwitter(activity, "ck", "cs", "http://localhost/tw", callback);
		// The close button is found by its view tag in the dialog's decor view.
		dialog().getWindow().getDecorView().findViewWithTag("wemesdk_oauth_login_dialog_topbar_close_button").performClick();
		assertEquals(WmErrorCode.WM_ERR_USER_CANCELED, ((WmError) Host.await(result::get)[0]).getCode());
		result.set(null);
		WmOAuth.loginWeme(activity, "weme-client", "secret", callback);
		dialog().onBackPressed();
		assertEquals(WmErrorCode.WM_ERR_USER_CANCELED, ((WmError) Host.await(result::get)[0]).getCode());
		// Back also dismisses the dialog.
		assertTrue(!dialog().isShowing());
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static WebView webView() {
		return (WebView) dialog().getWindow().getDecorView().findViewWithTag("wemesdk_oauth_login_dialog_webview");
	}

	/** the page that the shown dialog loads (Twitter's comes after its request token) */
	private static String page() {
		assertTrue(dialog().isShowing());
		return Host.await(() -> shadowOf(webView()).getLastLoadedUrl());
	}

	/** the host's part: the user signs in on the page, whose redirect goes to the dialog's WebViewClient */
	private WmAuthData follow(String user) {
		// Host.get follows the sign-in for that user and returns the redirect URL.
		WmError error = redirect(Host.get(page() + "&user=" + user));
		assertEquals(error.toString(), 0, error.getCode());
		return (WmAuthData) result.get()[1];
	}

	private WmError redirect(String url) {
		result.set(null);
		// true means the client took over the URL instead of letting the WebView load it.
		assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url));
		WmError error = (WmError) Host.await(result::get)[0];
		// Each sign-in this helper drives, success or not, must end with the dialog dismissed.
		assertTrue(!dialog().isShowing());
		return error;
	}

	private void login(WmAuthData authData, String provider, String userKey) {
		assertEquals(provider, authData.getAuthProvider());
		// The expected user key is the user name's hashCode with the sign bit masked off, written
		// in decimal, so it is never negative.
		assertEquals(String.valueOf("ann".hashCode() & 0x7fffffff), authData.getAuthData(userKey));
		AtomicReference<WmError> loggedIn = new AtomicReference<WmError>();
		WmCore.getInstance().login(authData, loggedIn::set);
		assertEquals(0, Host.await(loggedIn::get).getCode());
		assertEquals(provider, WmCore.getInstance().getAuthData().getAuthProvider());
		// Cleared so the next dialog's answer isn't mistaken for this one.
		result.set(null);
	}
}
