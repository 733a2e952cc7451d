/*
 * Holds the login session for one game in static fields and calls the server to check, end or
 * delete it. initialize must run first: it stores the context and game id, resets authorized, and
 * reloads the player key and the encrypted auth data kept in preferences. autoCheckAuth passes
 * that stored data into checkAuth, which sends provider-specific fields to the checkauth endpoint.
 * On success, checkAuth saves the new player key and auth data and starts push registration,
 * client recording and presence. logout and deletePlayer call the server and reset the session
 * through handleLogout only when the call succeeds.
 */
package com.valdaria.weme.auth;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmSystem;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.SdkManager;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.service.PresenceService;
import com.valdaria.weme.service.PushService;
import com.valdaria.weme.service.TonicService;
import com.valdaria.weme.util.AES256Cipher;
import com.valdaria.weme.util.LocaleUtil;
import com.valdaria.weme.util.NetworkUtil;
import com.valdaria.weme.util.PreferenceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

public final class AuthService {
	private static final String TAG = "AuthService";
	private static final String SCHEME = "auth";
	private static final String VERSION = "1.0";
	
	private static Context context;
	private static boolean authorized = false;
	private static String gameId;
	private static String playerKey;
	/**
	 * Auth data of the current or last session. It is loaded by initialize, replaced by a
	 * successful check or refresh, and set to null by handleLogout or a failed refresh.
	 */
	private static WmAuthData reservedAuthData;
	/**
	 * Required fields for each provider, sent in this order after gameId. The lookup by provider
	 * string is case-sensitive, so a provider of "Kakao" finds no list and checkAuth sends the
	 * full auth data map instead.
	 */
	private static final Map<String, List<String>> checkAuthParamKeyList = new LinkedHashMap<>();
	
	static {
		List<String> kakaoAuthParamKeyList = new ArrayList<>();
		kakaoAuthParamKeyList.add("kakaoUserId");
		kakaoAuthParamKeyList.add("accessToken");
		kakaoAuthParamKeyList.add("kakaoClientId");
		kakaoAuthParamKeyList.add("kakaoSdkVer");

		List<String> facebookAuthParamKeyList = new ArrayList<>();
		facebookAuthParamKeyList.add("fbUserId");
		facebookAuthParamKeyList.add("accessToken");

		List<String> twitterAuthParamKeyList = new ArrayList<>();
		twitterAuthParamKeyList.add("twitterUserId");
		twitterAuthParamKeyList.add("accessToken");
		twitterAuthParamKeyList.add("accessTokenSecret");
		twitterAuthParamKeyList.add("consumerKey");
		twitterAuthParamKeyList.add("consumerSecret");

		List<String> wemeAuthParamKeyList = new ArrayList<>();
		wemeAuthParamKeyList.add("wemeMemberNo");
		wemeAuthParamKeyList.add("accessToken");
		wemeAuthParamKeyList.add("wemeClientSecret");

		checkAuthParamKeyList.put("kakao", kakaoAuthParamKeyList);
		checkAuthParamKeyList.put("weme", wemeAuthParamKeyList);
		checkAuthParamKeyList.put("facebook", facebookAuthParamKeyList);
		checkAuthParamKeyList.put("twitter", twitterAuthParamKeyList);
	}
	
	private AuthService() {
	}
	
	/**
	 * Other methods read context and gameId from here, so this must run before them. authorized
	 * always starts false, even when a stored player key and auth data exist, until a check
	 * succeeds.
	 */
	public static void initialize(Context context, String gameId) {
		AuthService.context = context;
		AuthService.gameId = gameId;
		AuthService.authorized = false;
		AuthService.playerKey = PlayerKeyManager.loadPlayerKey(context, AuthService.gameId);
		AuthService.reservedAuthData = AuthDataManager.loadAuthData(context, AuthService.gameId);
	}
	
	public static ResponseData autoCheckAuth() {
		WmLog.d(TAG, "autoCheckAuth");
		
		ResponseData checkAuth;
		
		if (reservedAuthData != null) {
			String authProvider = reservedAuthData.getAuthProvider();
			WmLog.d(TAG, "autoCheckAuth: Provider = " + authProvider);
			
			if ("weme".equalsIgnoreCase(authProvider)) {
				// Only weme sessions refresh their token before checking. A failed refresh
				// ends the session, discards the stored auth data and returns the refresh error
				// without calling checkAuth.
				if (WemeAuthService.isNeedRefreshToken(reservedAuthData)) {
					ResponseData refreshTokenResponse = WemeAuthService.requestRefreshToken(context, reservedAuthData);
					if (refreshTokenResponse.getResult().isSuccess()) {
						WmLog.i(TAG, "autoCheckAuth: refresh token is success");
						reservedAuthData = (WmAuthData) refreshTokenResponse.getResponse();
					} else {
						WmLog.i(TAG, "autoCheckAuth: refresh token is failed");
						authorized = false;
						reservedAuthData = null;
						AuthDataManager.clearAuthData(context);

						return refreshTokenResponse;
					}
				}
			}
			
			// Providers other than weme, and weme data that needs no refresh, go straight to the
			// check with the stored data.
			checkAuth = checkAuth(reservedAuthData);

			WmLog.i(TAG, "autoCheckAuth: checkAuth = " + checkAuth);
		} else {
			WmLog.i(TAG, "autoCheckAuth: auth data is not exist");
			// With no stored auth data, this returns WM_ERR_NOT_INITIALIZED under domain
			// "TonicConnector" and makes no server call.
			checkAuth = new ResponseData(WmError.getResult("TonicConnector", WmError.WmErrorCode.WM_ERR_NOT_INITIALIZED));
		}

		return checkAuth;
	}
	
	/**
	 * For example, provider "facebook" with fbUserId "1" and accessToken "t" sends {gameId,
	 * fbUserId:"1", accessToken:"t"} to checkauth/facebook. An empty accessToken instead returns
	 * WM_ERR_INVALID_PARAMETER with description "accessToken", and nothing is sent.
	 */
	public static ResponseData checkAuth(WmAuthData authData) {
		WmLog.d(TAG, "checkAuth: " + authData);
		
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("gameId", gameId);
		
		String authProvider = authData.getAuthProvider();
		
		// A null or empty provider is rejected before any lookup or request.
		if (TextUtils.isEmpty(authProvider)) {
			return new ResponseData(WmError.getResult("TonicConnector", WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "authProvider"));
		}
		
		List<String> authParamKeyList = checkAuthParamKeyList.get(authProvider);
		if (authParamKeyList != null) {
			for (String paramName : authParamKeyList) {
				String paramValue = authData.getAuthData(paramName);
				if (TextUtils.isEmpty(paramValue)) {
					return new ResponseData(WmError.getResult("TonicConnector", WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, paramName));
				}

				params.put(paramName, paramValue);
			}
		} else {
			// A provider with no key list sends every entry of its auth data map after gameId,
			// without checking any of them.
			params.putAll(authData.getAuthDataMap());
		}

		ResponseData result = TonicService.requestLogin(SCHEME, VERSION, "checkauth/" + authProvider, params);
		if( result.getResult().isSuccess() ) {
			// The success response is taken to be a JSON object that holds playerKey.
			JSONObject response = (JSONObject)result.getResponse();
			
			// These fields are set before the background tasks are queued, so push registration
			// and recordClient see the new player key.
			authorized = true;
			playerKey = (String)response.get("playerKey");
			PlayerKeyManager.savePlayerKey(context, gameId, playerKey);

			reservedAuthData = authData;
			AuthDataManager.saveAuthData(context, gameId, authData);

			// Push registration and client recording run on the thread pool and may finish after
			// this method returns. Presence starts on the calling thread.
			ThreadPoolManager.run(new Runnable() {
				@Override
				public void run() {
					PushService.register();
				}
			});
			
			ThreadPoolManager.run(new Runnable() {
				@Override
				public void run() {
					recordClient("login");
				}
			});

			PresenceService.start();
		} else {
			int resultCode = result.getResult().getCode();
			// Only auth failure and restricted player end the local session, both falling through
			// to handleLogout. Other errors, such as a timeout, leave it in place.
			switch (resultCode) {
			case WmError.WmErrorCode.WM_ERR_AUTH_FAILURE:
			case WmError.WmErrorCode.WM_ERR_RESTRICTED_PLAYER:
				handleLogout();
			}
		}
		
		return result;
	}
	
	public static ResponseData logout() {
		WmLog.d(TAG, "logout");
		
		Map<String, Object> requestData = new LinkedHashMap<String, Object>();
		requestData.put("gameId", gameId);
		requestData.put("playerKey", playerKey);
	
		ResponseData result = TonicService.requestWeme(SCHEME, VERSION, "logout", requestData);
		// A failed server logout leaves the local session and stored data untouched.
		if( result.getResult().isSuccess() ) {
			handleLogout();
		}

		return result;
	}
	
	public static ResponseData deletePlayer() {
		WmLog.d( TAG, "deletePlayer" );
		
		Map<String, Object> requestData = new LinkedHashMap<String, Object>();
		requestData.put("gameId", gameId);
		requestData.put("playerKey", playerKey);
	
		// Follows the same flow as logout, but against delete/player.
		ResponseData result = TonicService.requestWeme( SCHEME, VERSION, "delete/player", requestData );
		if( result.getResult().isSuccess() ) {
			handleLogout();
		}
		
		return result;
	}
	
	/**
	 * Clears the session state and stored auth data, removes all WebView cookies, stops presence
	 * and disconnects the server connection. The player key is not cleared here.
	 */
	private static void handleLogout() {
		authorized = false;
		reservedAuthData = null;
		AuthDataManager.clearAuthData(context);

		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		PresenceService.stop();
		TonicService.disconnect();
	}
	
	/**
	 * Sends a report of device, network and version details tagged with the action, without
	 * waiting for a response. It reads WmCore's configuration, so WmCore must already have an
	 * instance.
	 */
	private static void recordClient(String action) {
		WmLog.d(TAG, "recordClient");
		
		Map<String, Object> requestData = new LinkedHashMap<String, Object>();
		requestData.put("playerKey", playerKey);
		requestData.put("gameId", gameId);
		requestData.put("action", action);
		requestData.put("market", WmCore.getInstance().getConfiguration().getMarketCode());
		requestData.put("gcVer", WmCore.getInstance().getConfiguration().getGameVersion());
		requestData.put("sdkVer", SdkManager.getSdkVersion());
		requestData.put("telecom", NetworkUtil.getNetworkOperatorName(context));
		requestData.put("devModel", Build.MODEL);
		requestData.put("os", SdkManager.getOSName());
		requestData.put("osVer", WmSystem.getOSVersion());
		requestData.put("country", LocaleUtil.getCountry());
		requestData.put("devKey", WmSystem.getDeviceKey(context));
		requestData.put("network", NetworkUtil.getNetworkTypeName(context));

		TonicService.requestWithoutResponse(SCHEME, VERSION, "record/client", requestData);
	}
	
	public static String getUserId() {
		// Only authorized kakao sessions give a value, which is the stored kakaoUserId. Any other
		// provider, or an unauthorized state, gives null.
		if (authorized && "kakao".equalsIgnoreCase(reservedAuthData.getAuthProvider())) {
			return reservedAuthData.getAuthData("kakaoUserId");
		}

		return null;
	}
	
	public static String getPlayerKey() {
		return AuthService.playerKey;
	}
	
	public static boolean isAuthorized() {
		return authorized;
	}
	
	public static WmAuthData getAuthData() {
		return reservedAuthData;
	}
	
	/**
	 * Player keys are stored as strings under the game id in the "PlayerKey" preferences.
	 */
	private static class PlayerKeyManager {
		private static final String PREFERENCE_NAME = "PlayerKey";
		
		private static void savePlayerKey(Context context, String gameId, String playerKey) {
			PreferenceUtil.setString(context, PREFERENCE_NAME, gameId, playerKey);
		}
		
		private static String loadPlayerKey(Context context, String gameId) {
			return PreferenceUtil.getString(context, PREFERENCE_NAME, gameId);
		}
	}
	
	/**
	 * Auth data is stored by Java serialization, then Base64, then AES256Cipher.encodeString with
	 * ENCRYPT_KEY, under the game id in the "AuthData" preferences. loadAuthData undoes these
	 * steps in reverse order.
	 */
	private static class AuthDataManager {
		private static final String PREFERENCE_NAME = "AuthData";
		private static final String ENCRYPT_KEY = "YOUR_32_CHAR_AES_KEY_PLACEHOLDER";
		
		private static void saveAuthData(Context context, String gameId, WmAuthData authData) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(authData);
				byte[] authDataByteArray = baos.toByteArray();
				oos.close();
				baos.close();

				ByteArrayOutputStream encodingOutputStream = new ByteArrayOutputStream(); 
				Base64OutputStream output = new Base64OutputStream(encodingOutputStream, Base64.DEFAULT);
				output.write(authDataByteArray);
				// Closing the Base64 stream writes its final padded block, so it must close before
				// the bytes are read.
				output.close();

				final String encryptedString = AES256Cipher.encodeString(ENCRYPT_KEY, new String(encodingOutputStream.toByteArray()));
				// When encryption yields null, nothing is written and any earlier stored value
				// stays.
				if (encryptedString != null) {
					PreferenceUtil.setString(context, PREFERENCE_NAME, gameId, encryptedString);
				}
			} catch (Exception e) {
				// Any failure is logged and swallowed, and the caller is not told that the save
				// failed.
				WmLog.e(TAG, e.toString(), e);
			}
		}
		
		private static WmAuthData loadAuthData(Context context, String gameId) {
			WmAuthData authData = null;

			// A missing entry yields null, so a first run returns null without decrypting
			// anything.
			String encodeString = PreferenceUtil.getString(context, PREFERENCE_NAME, gameId, null);

			if (encodeString != null) {
				try {
					final String serializeString = AES256Cipher.decodeString(ENCRYPT_KEY, encodeString);

					if (serializeString != null) {
						ByteArrayInputStream bais = new ByteArrayInputStream(serializeString.getBytes());
						Base64InputStream input = new Base64InputStream(bais, Base64.DEFAULT);
						ObjectInputStream ois = new ObjectInputStream(input);
						authData = (WmAuthData) ois.readObject();
						ois.close();

					}
				} catch (Exception e) {
					// A failure in decryption, decoding or deserialization is logged and yields
					// null, which autoCheckAuth treats as having no stored data.
					WmLog.e(TAG, e.toString(), e);
				}
			}
			
			return authData;
		}
		
		/**
		 * Passes only the preference name and no game id.
		 */
		private static void clearAuthData(Context context) {
			PreferenceUtil.remove(context, PREFERENCE_NAME);
		}
	}
}
