// Stand-in for the Kakao SDK (sign-in and social service, not rebuilt): in memory, only the members the game calls.
// The host's part sets the signed-in user and registers friends; calls made without tokens fail.
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kakao
{
	public interface KakaoTokenListener
	{
		void onSetTokens(String accessToken, String refreshToken);
	}

	public enum LogLevel { Release }

	/** The signed-in user's id. */
	public static long userId = 1;
	/** Friends registered by the host's part, each {"user_id", "nickname"}. */
	static final List<JSONObject> friends = new ArrayList<JSONObject>();
	static final List<JSONObject> appFriends = new ArrayList<JSONObject>();

	private KakaoTokenListener tokenListener;
	private String accessToken;
	private String refreshToken;

	/**
	 * The client id, secret and redirect address are ignored in this stub, unlike the Kakao SDK,
	 * which uses them to identify the app to Kakao.
	 */
	public Kakao(Context context, String clientId, String clientSecret, String redirectUri)
	{
	}

	/** The host's part: a friend of the signed-in user; appUser puts it among the app's users. */
	public static void addFriend(long id, String name, boolean appUser)
	{
		try {
			(appUser ? appFriends : friends).add(new JSONObject().put("user_id", id).put("nickname", name));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static void clearFriends()
	{
		friends.clear();
		appFriends.clear();
	}

	public void setTokenListener(KakaoTokenListener listener)
	{
		tokenListener = listener;
	}

	public void setLogLevel(LogLevel level)
	{
	}

	public void setTokens(String accessToken, String refreshToken)
	{
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	public boolean hasTokens()
	{
		return accessToken != null && refreshToken != null;
	}

	public void login(Activity activity, KakaoResponseHandler handler)
	{
		// This stub signs in at once with fresh random tokens and reports success, unlike the
		// Kakao SDK, whose login sends the user through Kakao's sign-in screen first.
		setTokens(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		if (tokenListener != null)
			tokenListener.onSetTokens(accessToken, refreshToken);
		handler.onComplete(200, 0, new JSONObject());
	}

	/** Completes a login still pending (no tokens yet); otherwise nothing. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler)
	{
		if (!hasTokens())
			login(activity, handler);
	}

	private boolean refuse(KakaoResponseHandler handler)
	{
		if (hasTokens())
			return false;
		handler.onError(401, -1, new JSONObject());
		return true;
	}

	public void localUser(KakaoResponseHandler handler)
	{
		if (refuse(handler))
			return;
		try {
			handler.onComplete(200, 0, new JSONObject().put("user_id", userId));
		} catch (JSONException e) {
			handler.onError(500, -1, new JSONObject());
		}
	}

	public void friends(KakaoResponseHandler handler)
	{
		if (refuse(handler))
			return;
		try {
			handler.onComplete(200, 0, new JSONObject().put("friends_info", new JSONArray(friends))
					.put("app_friends_info", new JSONArray(appFriends)));
		} catch (JSONException e) {
			handler.onError(500, -1, new JSONObject());
		}
	}

	public void sendMessage(Context context, KakaoResponseHandler handler, String receiverId, boolean secret, String message,
			List<Map<String, String>> metaInfo)
	{
		if (refuse(handler))
			return;
		List<JSONObject> all = new ArrayList<JSONObject>(friends);
		all.addAll(appFriends);
		for (JSONObject friend : all)
			if (friend.optString("user_id").equals(receiverId)) {
				handler.onComplete(200, 0, new JSONObject());
				return;
			}
		handler.onError(400, -1, new JSONObject());
	}

	public void logout(KakaoResponseHandler handler)
	{
		if (refuse(handler))
			return;
		setTokens(null, null);
		handler.onComplete(200, 0, new JSONObject());
	}

	public void unregister(KakaoResponseHandler handler)
	{
		// In this stub, unregister only logs out, unlike the Kakao SDK, which also unlinks the
		// user from the app.
		logout(handler);
	}

	public void sendPaymentInfo(KakaoResponseHandler handler, String platform, float price, String currency)
	{
		if (refuse(handler))
			return;
		handler.onComplete(200, 0, new JSONObject());
	}
}
