/*
 * Holds a login's credentials as string key-value pairs in insertion order, with the login type
 * under "authProvider". The static factories create an instance with that type first, then add
 * each platform's fields. putAuthData and the getters read and write the same map, while
 * getAuthDataMap hands out a copy.
 */
package com.valdaria.weme;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Encapsulates the authentication data used for Weme platform.
 *
 */
public class WmAuthData implements Serializable {

	private static final String AUTH_PROVIDER_KEY = "authProvider";

	/**
	 * Changing this value makes data serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -7715217744888686317L;

	/**
	 * Keeps insertion order, so maps built by the factories list the provider first, both in
	 * toString and in the copy from getAuthDataMap.
	 */
	private final Map<String, String> authDataMap = new LinkedHashMap<String, String>();

	/**
	 * Weme 로그인시 지원하는 타입 constants
	 *
	 */
	public static class WmAuthProvider {
		public static final String KAKAO = "kakao";
		public static final String FACEBOOK = "facebook";
		public static final String TWITTER = "twitter";
		public static final String WEME = "weme";
	}

	/**
	 * Private, so instances come only from the static factories.
	 */
	private WmAuthData() {
	}

	/**
	 * 지정한 인증 타입으로 WmAuthData 를 만든다.
	 *
	 * @param authProvider
	 *            인증 타입 i.e WmAuthProvider.KAKAO
	 */
	public static WmAuthData createAuthData(String authProvider) {
		WmAuthData authData = new WmAuthData();
		authData.putAuthData(AUTH_PROVIDER_KEY, authProvider);
		return authData;
	}

	/**
	 * Copies the given entries as they are and adds no provider, so getAuthProvider returns null
	 * unless the map holds "authProvider"; a null map throws NullPointerException.
	 */
	public static WmAuthData createAuthData(Map<String, String> authDataMap) {
		WmAuthData authData = new WmAuthData();
		authData.authDataMap.putAll(authDataMap);
		return authData;
	}

	/**
	 * 카카오 플랫폼에서 로그인한 결과를 WmAuthData 형태로 변환한다
	 */
	public static WmAuthData createKakaoAuthData(String clientId, String sdkVersion, String accessToken, String userId) {
		WmAuthData authData = createAuthData(WmAuthProvider.KAKAO);
		authData.putAuthData("kakaoClientId", clientId);
		authData.putAuthData("kakaoSdkVer", sdkVersion);
		// "accessToken" is the same key for every platform, while each platform's user id has its
		// own key.
		authData.putAuthData("accessToken", accessToken);
		authData.putAuthData("kakaoUserId", userId);
		return authData;
	}

	/**
	 * 페이스북 플랫폼에서 로그인한 결과를 WmAuthData 형태로 변환한다
	 */
	public static WmAuthData createFacebookAuthData(String accessToken, String userId) {
		WmAuthData authData = createAuthData(WmAuthProvider.FACEBOOK);
		authData.putAuthData("accessToken", accessToken);
		authData.putAuthData("fbUserId", userId);
		return authData;
	}

	/**
	 * 트위터 플랫폼에서 로그인한 결과를 WmAuthData 형태로 변환한다
	 */
	public static WmAuthData createTwitterAuthData(String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret, String userId) {
		WmAuthData authData = createAuthData(WmAuthProvider.TWITTER);
		authData.putAuthData("consumerKey", consumerKey);
		authData.putAuthData("consumerSecret", consumerSecret);
		authData.putAuthData("accessToken", accessToken);
		authData.putAuthData("accessTokenSecret", accessTokenSecret);
		authData.putAuthData("twitterUserId", userId);
		return authData;
	}

	/**
	 * Builds Weme login data; expiresIn is stored as a string under "expires_in".
	 */
	public static WmAuthData createWemeAuthData(String clientId, String clientSecret, String uuid, String accessToken, String expiresIn, String memberNumber) {
		WmAuthData authData = createAuthData(WmAuthProvider.WEME);
		authData.putAuthData("wemeClientId", clientId);
		authData.putAuthData("wemeClientSecret", clientSecret);
		authData.putAuthData("uuid", uuid);
		authData.putAuthData("accessToken", accessToken);
		authData.putAuthData("wemeMemberNo", memberNumber);
		authData.putAuthData("expires_in", expiresIn);
		return authData;
	}

	/**
	 * Replaces any value already under key, "authProvider" included.
	 */
	public void putAuthData(String key, String value) {
		authDataMap.put(key, value);
	}

	/**
	 * Null both when the key is absent and when it was stored with a null value.
	 */
	public String getAuthData(String key) {
		return authDataMap.get(key);
	}

	public String getAuthProvider() {
		return authDataMap.get(AUTH_PROVIDER_KEY);
	}

	/**
	 * Returns a fresh copy in the same order, so changes to it do not reach this object.
	 */
	public Map<String, String> getAuthDataMap() {
		Map<String, String> cloneAuthDataMap = new LinkedHashMap<String, String>();
		cloneAuthDataMap.putAll(authDataMap);
		return cloneAuthDataMap;
	}

	@Override
	public String toString() {
		return "WmAuthData [authDataMap=" + authDataMap + "]";
	}
}
