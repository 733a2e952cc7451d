/*
 * Runs the Facebook token login inside LoginDialog's WebView. onCreate loads the dialog URL built
 * from the app id, redirect URI and scopes. WebViewClientImpl catches navigation to the redirect
 * URI and either reports an error from its query or takes access_token from its fragment.
 * loadUserId then calls the Graph API "me" endpoint on a pool thread. It reports the token and
 * user id, or an error, through the callback on the UI thread, then dismisses. Other URLs load
 * normally in the WebView.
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
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.util.JSONUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FacebookLoginDialog extends LoginDialog
{
	private static final String		TAG			= "FacebookLoginDialog";
	private static final String		LOGIN_URL	= "https://www.facebook.com/dialog/oauth";

	private final String			appId;
	private final String			redirectUri;
	/**
	 * Extra scopes appended after email; null means email alone.
	 */
	private final List<String>		permissions;

	public FacebookLoginDialog(final Activity activity, final String appId, final String redirectUri,
			final List<String> permissions, final WmOAuth.WmOAuthLoginCallback callback)
	{
		super(activity, callback);

		WmLog.d(TAG, "FacebookLoginDialog");

		setOwnerActivity(activity);

		this.appId = appId;
		this.redirectUri = redirectUri;
		this.permissions = permissions;

		webView.setWebViewClient(new WebViewClientImpl());
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WmLog.d(TAG, "onCreate");

		requestLogin();
	}

	private void requestLogin()
	{
		// Email is always requested; permissions ["user_friends"] give "scope=email,user_friends".
		String scopes = "scope=email";

		if (permissions != null)
		{
			for (final String permission : permissions)
			{
				scopes += ("," + permission);
			}
		}

		// response_type=token makes the token come back in the URL fragment; redirectUri here must
		// match the prefix tested in WebViewClientImpl.
		final String loginUrl = FacebookLoginDialog.LOGIN_URL + "?client_id=" + appId + "&redirect_uri=" + redirectUri
				+ "&response_type=token&" + scopes;

		webView.loadUrl(loginUrl);
	}

	private void loadUserId(final String accessToken)
	{
		// HttpManager.requestGET returns the response directly, so the call runs on a pool thread.
		ThreadPoolManager.run(new Runnable()
		{
			@Override
			public void run()
			{
				// me 정보를 가져오기 위해 graph api 호출
				final String apiUrl = "https://graph.facebook.com/me?fields=id&access_token=" + accessToken;
				final HttpManager.HttpResponseData responseData = HttpManager.requestGET(getContext(), apiUrl, null,
						HttpManager.HttpResponseType.STRING);

				WmLog.v(TAG, "Facebook me status code: " + responseData.getStatusCode());
				WmLog.v(TAG, "Facebook me content: " + responseData.getContent());

				WmError error;

				WmAuthData authData = null;

				// A non-success HTTP result is an auth failure; a success without an "id" entry is
				// an invalid server response with null auth data.
				if (responseData.isSuccess())
				{
					String userId = null;

					final Map<String, ?> dataMap = JSONUtil.jsonStringToMap((String) responseData.getContent());

					userId = (String) dataMap.get("id");

					WmLog.v(TAG, "Facebook me id: " + userId);

					if (userId != null)
					{
						error = WmError.getSuccessResult("OAUTH");
						authData = WmAuthData.createFacebookAuthData(accessToken, userId);
					}
					else
					{
						error = WmError.getResult("OAUTH", WmError.WmErrorCode.WM_ERR_INVALID_SERVER_RESPONSE);
					}
				}
				else
				{
					error = WmError.getResult("OAUTH", WmError.WmErrorCode.WM_ERR_AUTH_FAILURE);
				}

				final WmError e = error;
				final WmAuthData data = authData;

				// The callback runs before dismiss, both on the UI thread.
				UiThreadManager.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						callback.onLogin(e, data);
						dismiss();
					}
				});
			}
		});
	}

	private class WebViewClientImpl extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url)
		{
			// the fragment carries the access token and is kept out of the log
			final int fragmentStart = url.indexOf('#');
			WmLog.d(TAG, "shouldOverrideUrlLoading: " + (fragmentStart >= 0 ? url.substring(0, fragmentStart) : url));

			// Returning true stops the WebView from loading the redirect target itself.
			if (url.startsWith(redirectUri))
			{
				final Uri uri = Uri.parse(url);
				final String error = uri.getQueryParameter("error");

				final String errorReason = uri.getQueryParameter("error_reason");

				if (!TextUtils.isEmpty(error))
				{
					// error_reason "user_denied" (any case) is reported as user canceled, any
					// other error as auth failure, with the callback called directly here rather
					// than through handleError.
					if ("user_denied".equalsIgnoreCase(errorReason))
					{
						callback.onLogin(WmError.getResult("OAUTH", WmError.WmErrorCode.WM_ERR_USER_CANCELED), null);
					}
					else
					{
						callback.onLogin(WmError.getResult("OAUTH", WmError.WmErrorCode.WM_ERR_AUTH_FAILURE), null);
					}

					dismiss();
				}
				else
				{
					final String fragment = uri.getFragment();

					WmLog.d(TAG, "fragment received");

					final Map<String, String> responseDataMap = new LinkedHashMap<String, String>();
					// Pairs without exactly one '=' are dropped; "access_token=abc&expires_in=60"
					// yields two entries, and a repeated name keeps its last value.
					final String[] params = fragment.split("&");

					for (final String param : params)
					{
						final String[] paramEntry = param.split("=");
						if (paramEntry.length == 2)
						{
							final String name = paramEntry[0];
							final String value = paramEntry[1];

							responseDataMap.put(name, value);
						}
					}

					final String accessToken = responseDataMap.get("access_token");

					// A missing or empty token goes through handleError, which posts the callback
					// and dismissal to the activity's UI thread.
					if (TextUtils.isEmpty(accessToken))
					{
						handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get access token");
					}
					else
					{
						loadUserId(accessToken);
					}
				}

				return true;
			}
			else
			{
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	}
}
