/*
 * Shows the weme auth server's authorize page and turns its redirect into a login result. The
 * constructor stores the client credentials and the device key and installs the WebViewClient.
 * onCreate then loads the authorize url with those values as query parameters. Each navigation is
 * checked: pages outside the redirect uri load as normal, and the redirect ends the flow with an
 * error, a missing-token failure, or WmAuthData passed to the callback.
 */
package com.valdaria.weme.oauth;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmOAuth;
import com.valdaria.weme.WmSystem;
import com.valdaria.weme.auth.WemeAuthService;
import com.valdaria.weme.auth.WemeAuthService.ParameterKey;
import com.valdaria.weme.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The weme auth server's login page in a WebView. The result arrives in the query of the redirect
 * to WemeAuthService.getRedirectUri().
 */
public class WemeLoginDialog extends LoginDialog
{
	private static final String		TAG	= "WemeLoginDialog";

	private final String			clientId;
	private final String			clientSecret;
	private final String			uuid;

	public WemeLoginDialog(final Activity activity, final String clientId, final String clientSecret,
			final WmOAuth.WmOAuthLoginCallback callback)
	{
		super(activity, callback);

		WmLog.d(TAG, "WemeLoginDialog");

		setOwnerActivity(activity);

		this.clientId = clientId;
		this.clientSecret = clientSecret;
		// The same device key is sent in the authorize request and stored in the auth data, so the
		// two always agree.
		this.uuid = WmSystem.getDeviceKey(activity);

		// webView is inherited from LoginDialog and already exists once super() returns.
		webView.setWebViewClient(new WebViewClientImpl());
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WmLog.d(TAG, "onCreate");

		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put(ParameterKey.CLIENT_ID, clientId);
		params.put(ParameterKey.REDIRECT_URI, WemeAuthService.getRedirectUri());
		params.put(ParameterKey.STATE, WemeAuthService.getState());
		params.put(ParameterKey.OSCODE, WemeAuthService.getOSCode());
		params.put(ParameterKey.OSVERSION, WmSystem.getOSVersion());
		params.put(ParameterKey.UUID, uuid);

		webView.loadUrl(StringUtil.makeRequestUrl(WemeAuthService.getWemeAuthServerUrl() + "oauth/authorize", params));
	}

	private class WebViewClientImpl extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url)
		{
			// This is a prefix test, so the redirect uri matches with any query after it.
			if (!url.startsWith(WemeAuthService.getRedirectUri()))
			{
				WmLog.d(TAG, "shouldOverrideUrlLoading: " + url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			// the query carries the access token and is kept out of the log
			WmLog.d(TAG, "shouldOverrideUrlLoading: redirect received");

			final Uri uri = Uri.parse(url);
			final String errorNo = uri.getQueryParameter(ParameterKey.ERROR_NO);
			final String accessToken = uri.getQueryParameter(ParameterKey.ACCESS_TOKEN);

			// The server's error number is checked before the token, so an error wins even when a
			// token is also present.
			if (!TextUtils.isEmpty(errorNo))
			{
				// The server's error number and message are passed on as they came.
				handleError(Integer.parseInt(errorNo), uri.getQueryParameter(ParameterKey.ERROR_MSG));
			}
			else if (TextUtils.isEmpty(accessToken))
			{
				handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get access token");
			}
			else
			{
				// expires_in and the member number are passed as raw strings and may be null.
				final WmAuthData authData = WmAuthData.createWemeAuthData(clientId, clientSecret, uuid, accessToken,
						uri.getQueryParameter(ParameterKey.EXPIRES_IN), uri.getQueryParameter(ParameterKey.MEMBER_NUMBER));

				callback.onLogin(WmError.getSuccessResult("OAUTH"), authData);
				dismiss();
			}

			// true keeps the WebView from loading the redirect uri.
			return true;
		}
	}
}
