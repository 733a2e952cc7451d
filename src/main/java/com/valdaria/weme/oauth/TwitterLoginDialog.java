/*
 * Runs the three-legged OAuth 1.0a Twitter login with Scribe inside LoginDialog's WebView.
 * onCreate builds the OAuthService and fetches a request token on a pool thread, then loads its
 * authorization URL on the UI thread. When the WebView heads for the callback URL,
 * WebViewClientImpl reads oauth_verifier. A missing verifier reports user canceled; otherwise
 * requestAccessToken exchanges it with the stored request token and reads user_id from the raw
 * response. It reports the consumer key and secret, access token, secret and user id, and every
 * failure goes through handleError.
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
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.util.StringUtil;

import java.util.Map;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class TwitterLoginDialog extends LoginDialog
{
	/**
	 * Set to the same Activity as the inherited field, which it hides in this class.
	 */
	private final Activity		activity;

	private static final String		TAG	= "TwitterLoginDialog";

	private OAuthService	service;

	/**
	 * Written on a pool thread in requestRequestToken and read in requestAccessToken; the verifier
	 * exchange needs this same token.
	 */
	private Token			requestToken;

	private final String			consumerKey;

	private final String			consumerSecret;

	private final String			callbackUrl;

	public TwitterLoginDialog(final Activity activity, final String consumerKey,
			final String consumerSecret, final String callbackUrl, final WmOAuth.WmOAuthLoginCallback callback)
	{
		super(activity, callback);

		WmLog.d(TAG, "TwitterLoginDialog");

		setOwnerActivity(activity);

		this.activity = activity;
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.callbackUrl = callbackUrl;

		webView.setWebViewClient(new WebViewClientImpl());
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WmLog.d(TAG, "onCreate");

		// The service must exist before requestRequestToken uses it on another thread.
		initOAuthService();
		requestRequestToken();
	}

	private void initOAuthService()
	{
		final ServiceBuilder serviceBuilder = new ServiceBuilder().provider(TwitterApi.class);
		serviceBuilder.apiKey(consumerKey);
		serviceBuilder.apiSecret(consumerSecret);
		serviceBuilder.callback(callbackUrl);

		service = serviceBuilder.build();
	}

	private void requestRequestToken()
	{
		ThreadPoolManager.run(new Runnable()
		{
			@Override
			public void run()
			{
				// request token 요청 (네트워크 오류나 거절된 응답은 예외로 온다)
				try
				{
					requestToken = service.getRequestToken();
				}
				catch (RuntimeException e)
				{
					WmLog.e(TAG, "getRequestToken", e);
					handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get request token");
					return;
				}

				// A token that arrives empty, without an exception, is also an auth failure.
				if (TextUtils.isEmpty(requestToken.getToken()))
				{
					handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get request token");
				}
				else
				{
					final String authUrl = service.getAuthorizationUrl(requestToken);
					WmLog.d(TAG, "authUrl: " + authUrl);

					// Dialog 는 UI Thread 가 아닌곳에서 load 될 수 없으므로.. UI Thread 에서 실행 될 수 있도록
					UiThreadManager.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// 트위터 사용자 로그인 페이지 열기
							webView.loadUrl(authUrl);
						}
					});

				}
			}
		});
	}

	private void requestAccessToken(final String oauthVerifier)
	{
		WmLog.d(TAG, "requestAccessToken: " + oauthVerifier);

		ThreadPoolManager.run(new Runnable()
		{

			@Override
			public void run()
			{
				final Verifier v = new Verifier(oauthVerifier);

				// Pairs the verifier with the request token saved in requestRequestToken. A network
				// failure or a refused exchange comes as an exception.
				final Token accessToken;
				try
				{
					accessToken = service.getAccessToken(requestToken, v);
				}
				catch (RuntimeException e)
				{
					WmLog.e(TAG, "getAccessToken", e);
					handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get access token");
					return;
				}

				final String rawResponse = accessToken.getRawResponse();

				// The raw response is name=value pairs joined by '&'; "user_id=12&screen_name=a"
				// yields user id "12".
				final Map<String, ?> rawResponseMap = StringUtil.parseQueryString(rawResponse);

				final String userId = (String) rawResponseMap.get("user_id");

				// The token, secret and user id must all be non-empty for success.
				if (TextUtils.isEmpty(accessToken.getToken()) || TextUtils.isEmpty(accessToken.getSecret())
						|| TextUtils.isEmpty(userId))
				{
					handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get access token");
				}
				else
				{
					final WmAuthData authData = WmAuthData.createTwitterAuthData(consumerKey, consumerSecret,
							accessToken.getToken(), accessToken.getSecret(), userId);

					// Unlike handleError, dismiss runs before the callback here.
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							dismiss();
							callback.onLogin(WmError.getSuccessResult("OAUTH"), authData);
						}
					});
				}

			}
		});
	}

	private class WebViewClientImpl extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url)
		{
			WmLog.d(TAG, "shouldOverrideUrlLoading: " + url);

			// Prefix match on callbackUrl; returning true keeps the WebView from loading the
			// callback target.
			if (url.startsWith(callbackUrl))
			{
				final Uri uri = Uri.parse(url);
				final String oauthVerifier = uri.getQueryParameter("oauth_verifier");

				// A callback URL without oauth_verifier is reported as user canceled, not as a
				// failure.
				if (TextUtils.isEmpty(oauthVerifier))
				{
					handleUserCanceled();
				}
				else
				{
					requestAccessToken(oauthVerifier);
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
