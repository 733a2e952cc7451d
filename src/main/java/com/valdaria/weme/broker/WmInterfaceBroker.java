/*
 * Turns a request uri into one SDK call and returns that call's result as JSON text. The call's
 * name comes from the uri's path, and CALLS gives the query arguments it must have. checkRequest
 * runs first on both paths, and any error it finds is the whole answer. Calls in SYNC_CALLS are
 * answered at once by answerSync. The others go to WmCore or WmOAuth, and their callbacks wrap the
 * result with InterfaceBrokerUtil. Every call except start and getSdkVersion needs
 * WmCore.getInstance() to be non-null, which means start must already have run.
 */
package com.valdaria.weme.broker;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmConfiguration;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmOAuth;
import com.valdaria.weme.WmWemeApp;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;

/**
 * The game's one door into the SDK. A request is a uri whose path names the call and whose query
 * holds its arguments, e.g. "wmbroker:///login?authProvider=facebook&accessToken=...&fbUserId=...".
 * The answer is InterfaceBrokerUtil's JSON for that uri with the call's results added.
 */
public final class WmInterfaceBroker {
	private static final String TAG = "WmInterfaceBroker";
	private static final String DOMAIN = "WmInterfaceBroker";

	public interface WmInterfaceBrokerCallback {
		void onResponse(String resultString);
	}

	/** each call with the arguments it needs */
	private static final Map<String, List<String>> CALLS = new LinkedHashMap<String, List<String>>();

	/** the calls that end at once, which requestSync answers */
	private static final List<String> SYNC_CALLS = Arrays.asList("isAuthorized", "getPlayerKey", "getGameId",
			"getAuthData", "getGateInfo", "getSdkVersion", "isInstalled", "launchHome", "launchGameHome", "launchMarketApp");

	static {
		// checkRequest also rejects a serverZone that names no known zone, so the start branch
		// always gets a non-null zone.
		CALLS.put("start", Arrays.asList("serverZone", "gameCode", "gameVersion", "domain", "marketCode"));
		// Only authProvider is checked, but getArguments passes every query parameter to
		// createAuthData, so provider fields such as accessToken and fbUserId also reach the
		// login.
		CALLS.put("login", Arrays.asList("authProvider"));
		// header and content are optional and are not listed here; checkRequest checks them on
		// their own.
		CALLS.put("request", Arrays.asList("uri"));
		// permissions is optional and is not checked.
		CALLS.put("loginFacebook", Arrays.asList("appId", "redirectUri"));
		CALLS.put("loginTwitter", Arrays.asList("consumerKey", "consumerSecret", "callbackUrl"));
		CALLS.put("loginWeme", Arrays.asList("clientId", "clientSecret"));
		for (String call : Arrays.asList("resume", "suspend", "logout", "withdraw")) {
			CALLS.put(call, Arrays.<String>asList());
		}
		// The sync calls must be registered here as well, because checkRequest treats a name
		// missing from CALLS as not supported, even when requestAsync is the caller.
		for (String call : SYNC_CALLS) {
			CALLS.put(call, Arrays.<String>asList());
		}
	}

	private WmInterfaceBroker() {
	}

	/**
	 * Answers a call that ends at once; any other call is not supported here.
	 */
	public static String requestSync(Activity activity, String requestString) {
		WmLog.d(TAG, "requestSync: " + requestString);
		Uri uri = Uri.parse(requestString);
		String call = getCall(uri);
		// This test runs before checkRequest, so an async call such as login, or an unknown name,
		// gets WM_ERR_NOT_SUPPORTED with the call's name.
		if (!SYNC_CALLS.contains(call)) {
			return InterfaceBrokerUtil.makeResponseJSONString(requestString, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED, call));
		}
		String error = checkRequest(requestString, call, uri);
		// checkRequest still runs here because answerSync dereferences WmCore.getInstance(), and
		// that instance is null before start.
		return error != null ? error : answerSync(activity, requestString, call, uri);
	}

	/**
	 * Answers any call through the callback: those that end at once right away, the others when
	 * the SDK answers (on the UI thread).
	 */
	public static void requestAsync(final Activity activity, final String requestString, final WmInterfaceBrokerCallback callback) {
		WmLog.d(TAG, "requestAsync: " + requestString);
		final Uri uri = Uri.parse(requestString);
		final String call = getCall(uri);
		String answer = checkRequest(requestString, call, uri);
		// A check error or a sync answer goes to the callback on the caller's thread, before
		// requestAsync returns.
		if (answer == null && SYNC_CALLS.contains(call)) {
			answer = answerSync(activity, requestString, call, uri);
		}
		if (answer != null) {
			callback.onResponse(answer);
			return;
		}

		// core can be null only when the call is start, and that branch uses the static
		// WmCore.start instead.
		final WmCore core = WmCore.getInstance();
		if ("start".equals(call)) {
			WmConfiguration configuration = new WmConfiguration(WmCommonTypes.WmServerZone.getServerZone(uri.getQueryParameter("serverZone")),
					uri.getQueryParameter("gameCode"), uri.getQueryParameter("gameVersion"), uri.getQueryParameter("domain"),
					uri.getQueryParameter("marketCode"));
			WmCore.start(activity, configuration, new WmCore.WmStartCallback() {
				public void onStart(WmError result) {
					callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(requestString, result));
				}
			});
		} else if ("login".equals(call)) {
			// The map holds all query parameters, authProvider included; when a name repeats, only
			// its first value is kept.
			core.login(WmAuthData.createAuthData(getArguments(uri)), new WmCore.WmLoginCallback() {
				public void onLogin(WmError result) {
					Map<String, Object> addon = null;
					// Only a restriction detail adds fields; otherwise addon stays null and the
					// answer carries the result alone.
					if (result.getDetail() instanceof WmCore.WmRestrictionInfo) {
						WmCore.WmRestrictionInfo info = (WmCore.WmRestrictionInfo) result.getDetail();
						addon = new LinkedHashMap<String, Object>();
						addon.put("restrReason", info.getReason());
						addon.put("restrCode", info.getCode());
						// getTime() is in milliseconds, and integer division turns it into whole
						// seconds; for example, 90500 ms gives 90.
						addon.put("permitTime", info.getPermitDate() != null ? info.getPermitDate().getTime() / 1000 : null);
					}
					callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(requestString, result, addon));
				}
			});
		} else if ("resume".equals(call)) {
			core.resume(new WmCore.WmResumeCallback() {
				public void onResume(WmError result) {
					callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(requestString, result));
				}
			});
		} else if ("suspend".equals(call)) {
			core.suspend(new WmCore.WmSuspendCallback() {
				public void onSuspend(WmError result) {
					callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(requestString, result));
				}
			});
		} else if ("logout".equals(call)) {
			core.logout(new WmCore.WmLogoutCallback() {
				public void onLogout(WmError result) {
					callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(requestString, result));
				}
			});
		} else if ("withdraw".equals(call)) {
			core.withdraw(new WmCore.WmWithdrawCallback() {
				public void onWithdraw(WmError result) {
					callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(requestString, result));
				}
			});
		} else if ("request".equals(call)) {
			// checkRequest has already made sure that a non-empty header or content is a JSON
			// object; an empty or missing one reaches core.request as null.
			core.request(uri.getQueryParameter("uri"), parseJson(uri.getQueryParameter("header")),
					parseJson(uri.getQueryParameter("content")), new WmCore.WmRequestCallback() {
				public void onRequest(WmError result, String requestUri, Map<String, Object> header, Object response) {
					Map<String, Object> addon = new LinkedHashMap<String, Object>();
					addon.put("requestUri", requestUri);
					addon.put("header", header);
					addon.put("response", response);
					callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(requestString, result, addon));
				}
			});
		} else {
			// Only loginFacebook, loginTwitter and loginWeme can reach this point, since every
			// other known call is handled above and unknown ones fail in checkRequest.
			WmOAuth.WmOAuthLoginCallback loginCallback = new WmOAuth.WmOAuthLoginCallback() {
				public void onLogin(WmError error, WmAuthData authInfo) {
					Map<String, Object> addon = new LinkedHashMap<String, Object>();
					// A failed login may give no auth data, and that appears as JSON null.
					addon.put("authData", authInfo != null ? authInfo.getAuthDataMap() : null);
					callback.onResponse(InterfaceBrokerUtil.makeResponseJSONString(requestString, error, addon));
				}
			};
			if ("loginFacebook".equals(call)) {
				// A comma-separated list such as "email,user_friends" becomes two entries; an
				// empty or missing value passes null.
				String permissions = uri.getQueryParameter("permissions");
				WmOAuth.loginFacebook(activity, uri.getQueryParameter("appId"), uri.getQueryParameter("redirectUri"),
						TextUtils.isEmpty(permissions) ? null : Arrays.asList(permissions.split(",")), loginCallback);
			} else if ("loginTwitter".equals(call)) {
				WmOAuth.loginTwitter(activity, uri.getQueryParameter("consumerKey"), uri.getQueryParameter("consumerSecret"),
						uri.getQueryParameter("callbackUrl"), loginCallback);
			} else {
				// The last else can only be loginWeme.
				WmOAuth.loginWeme(activity, uri.getQueryParameter("clientId"), uri.getQueryParameter("clientSecret"), loginCallback);
			}
		}
	}

	/** the call's name: the uri's path without its slashes at either end */
	private static String getCall(Uri uri) {
		String path = uri.getPath();
		// "/login/" gives "login", and inner slashes stay, so "/a/b" gives "a/b". A uri with no
		// path gives "", which is not in CALLS and is answered as not supported.
		return path == null ? "" : path.replaceAll("^/+|/+$", "");
	}

	private static Map<String, String> getArguments(Uri uri) {
		Map<String, String> arguments = new LinkedHashMap<String, String>();
		// getQueryParameter returns the first value of a repeated name, so later duplicates are
		// dropped.
		for (String name : uri.getQueryParameterNames()) {
			arguments.put(name, uri.getQueryParameter(name));
		}
		return arguments;
	}

	/**
	 * The answer for a request that can't run: an unknown call, a call before start, a missing
	 * argument, an unknown server zone or a request's header or content that isn't a JSON object;
	 * null when it can.
	 */
	private static String checkRequest(String requestString, String call, Uri uri) {
		List<String> needed = CALLS.get(call);
		if (needed == null) {
			return InterfaceBrokerUtil.makeResponseJSONString(requestString, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED, call));
		}
		// start creates the instance, and getSdkVersion uses the static WmCore.getSdkVersion, so
		// these two are the only calls allowed before start.
		if (WmCore.getInstance() == null && !"start".equals(call) && !"getSdkVersion".equals(call)) {
			return InterfaceBrokerUtil.getNotInitializedSDKError(requestString);
		}
		for (String name : needed) {
			// && binds tighter than ||, so this fails for any empty argument, or for a serverZone
			// that getServerZone does not know. The first failure in list order is the one
			// reported; for example, start missing both gameCode and domain reports gameCode.
			if (TextUtils.isEmpty(uri.getQueryParameter(name))
					|| "serverZone".equals(name) && WmCommonTypes.WmServerZone.getServerZone(uri.getQueryParameter(name)) == null) {
				return InterfaceBrokerUtil.makeResponseJSONString(requestString, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, name));
			}
		}
		// Only request has JSON arguments; for every other call this loop is empty.
		for (String name : "request".equals(call) ? Arrays.asList("header", "content") : Arrays.<String>asList()) {
			String json = uri.getQueryParameter(name);
			// JSONValue.parse gives null for malformed text, and an array is not a Map, so both
			// count as invalid.
			if (!TextUtils.isEmpty(json) && !(JSONValue.parse(json) instanceof Map)) {
				return InterfaceBrokerUtil.makeResponseJSONString(requestString, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, name));
			}
		}
		return null;
	}

	private static String answerSync(Activity activity, String requestString, String call, Uri uri) {
		WmCore core = WmCore.getInstance();
		Map<String, Object> addon = new LinkedHashMap<String, Object>();
		if ("isAuthorized".equals(call)) {
			addon.put("isAuthorized", core.isAuthorized());
		} else if ("getPlayerKey".equals(call)) {
			addon.put("playerKey", core.getPlayerKey());
		} else if ("getGameId".equals(call)) {
			addon.put("gameId", core.getGameId());
		} else if ("getAuthData".equals(call)) {
			WmAuthData authData = core.getAuthData();
			addon.put("authData", authData != null ? authData.getAuthDataMap() : null);
		} else if ("getGateInfo".equals(call)) {
			addon.put("gateInfo", core.getGateInfo().getMap());
		} else if ("getSdkVersion".equals(call)) {
			addon.put("sdkVersion", WmCore.getSdkVersion(activity));
		} else if ("isInstalled".equals(call)) {
			addon.put("isInstalled", WmWemeApp.isInstalled(activity));
		} else if ("launchHome".equals(call)) {
			addon.put("launched", WmWemeApp.launchHome(activity));
		} else if ("launchGameHome".equals(call)) {
			addon.put("launched", WmWemeApp.launchGameHome(activity));
		} else {
			// launchMarketApp adds no field and is answered as a success whatever it does.
			WmWemeApp.launchMarketApp(activity);
		}
		return InterfaceBrokerUtil.makeSuccessResponseJSONString(requestString, addon);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> parseJson(String json) {
		// This cast depends on checkRequest's instanceof Map test; empty text gives null.
		return TextUtils.isEmpty(json) ? null : (Map<String, Object>) JSONValue.parse(json);
	}
}
