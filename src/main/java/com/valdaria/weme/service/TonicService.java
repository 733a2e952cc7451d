/*
 * Game-server client whose state is shared by static methods. initialize sets the server url and
 * clears the session. A successful requestLogin stores the player key, and disconnect clears it.
 * Every request goes through post, which adds the key to the header while it is set. Most requests
 * block the calling thread; request alone runs post on a pool worker and waits for it with a
 * timeout. Before initialize, every request fails with WM_ERR_NOT_INITIALIZED.
 */
package com.valdaria.weme.service;

import android.content.Context;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.gate.info.WmGateInfo;
import com.valdaria.weme.server.TonicResponseData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.entity.StringEntity;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Client of the game server whose address the gate info gives (gameDomain's serverUrl). A request
 * is POSTed as {"header", "content"} JSON to serverUrl + path; the answer is {"errorCode",
 * "header", "content"}, where errorCode is the WmError code (0 on success). The sign-in's player
 * key is the session: requests carry it in their header until disconnect.
 */
public final class TonicService {
	private static final String TAG = "TonicService";
	private static final String DOMAIN = "TonicConnector";

	private static Context context;
	/**
	 * Both fields are volatile because pool workers and timer threads read what other threads
	 * write.
	 */
	private static volatile String serverUrl;
	private static volatile String sessionKey;

	private TonicService() {
	}

	public static void initialize(Context context, WmGateInfo gateInfo) {
		TonicService.context = context;
		TonicService.serverUrl = gateInfo.getGameDomain().getServerUrl();
		// A new gate info starts with no session, even if a player was signed in before.
		TonicService.sessionKey = null;
	}

	/**
	 * Signs in; on success the answer's playerKey opens the session.
	 */
	public static ResponseData<Object> requestLogin(String scheme, String version, String uri, Map<String, Object> params) {
		// The path is scheme/version/uri; for example, "push", "1.0", "register" posts to
		// serverUrl + "push/1.0/register".
		TonicResponseData response = post(scheme + "/" + version + "/" + uri, null, params);
		if (response.getResult().isSuccess()) {
			// A successful sign-in's content must be a JSON object; its playerKey goes into the
			// header of every later request.
			sessionKey = (String) ((JSONObject) response.getResponse()).get("playerKey");
		}
		return new ResponseData<Object>(response.getResult(), response.getResponse());
	}

	public static ResponseData<Object> requestWeme(String scheme, String version, String uri, Map<String, Object> params) {
		TonicResponseData response = post(scheme + "/" + version + "/" + uri, null, params);
		return new ResponseData<Object>(response.getResult(), response.getResponse());
	}

	public static void requestWithoutResponse(String scheme, String version, String uri, Map<String, Object> params) {
		// The answer, including any error, is discarded.
		post(scheme + "/" + version + "/" + uri, null, params);
	}

	/**
	 * The game's own request; timeout is in microseconds (WmCore.request gives timeoutMS * 1000), and
	 * no answer within it gives WM_ERR_TIMEOUT.
	 */
	public static TonicResponseData request(final String requestUri, final Map<String, Object> header, final Map<String, Object> content, long timeout) {
		// post runs on a pool worker, so the caller waits at most for the timeout.
		FutureTask<TonicResponseData> task = new FutureTask<TonicResponseData>(new Callable<TonicResponseData>() {
			@Override
			public TonicResponseData call() {
				return post("interface/" + requestUri, header, content);
			}
		});
		ThreadPoolManager.run(task);
		try {
			// 5000000 microseconds is 5 seconds.
			TonicResponseData response = task.get(timeout, TimeUnit.MICROSECONDS);
			// The result is rebuilt so it carries the caller's requestUri instead of the posted
			// "interface/" path.
			return new TonicResponseData(response.getResult(), requestUri, response.getHeader(), response.getResponse());
		} catch (TimeoutException e) {
			// cancel(true) interrupts the worker, and its late result is dropped.
			task.cancel(true);
			return new TonicResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_TIMEOUT), requestUri, null, null);
		} catch (Exception e) {
			WmLog.e(TAG, "request: " + requestUri, e);
			return new TonicResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_UNKNOWN, e.toString()), requestUri, null, null);
		}
	}

	/**
	 * Ends the session: later requests go without the player key until the next sign-in.
	 */
	public static void disconnect() {
		sessionKey = null;
	}

	@SuppressWarnings("unchecked")
	private static TonicResponseData post(String path, Map<String, Object> header, Map<String, Object> content) {
		// serverUrl is null until initialize has run.
		if (serverUrl == null) {
			return new TonicResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_INITIALIZED), path, null, null);
		}
		// The caller's header is copied, not changed, and a session key replaces any playerKey the
		// caller put in it.
		Map<String, Object> requestHeader = new LinkedHashMap<String, Object>();
		if (header != null) {
			requestHeader.putAll(header);
		}
		if (sessionKey != null) {
			requestHeader.put("playerKey", sessionKey);
		}
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("header", requestHeader);
		body.put("content", content);

		HttpManager.HttpResponseData httpResponse;
		try {
			// Errors in encoding or in HttpManager become WM_ERR_UNKNOWN with the exception's
			// text.
			StringEntity entity = new StringEntity(JSONValue.toJSONString(body), "UTF-8");
			entity.setContentType("application/json");
			httpResponse = HttpManager.requestPOST(context, serverUrl + path, null, entity, HttpManager.HttpResponseType.STRING);
		} catch (Exception e) {
			return new TonicResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_UNKNOWN, e.toString()), path, null, null);
		}
		WmLog.d(TAG, "post: " + path + " : " + httpResponse);
		// A failed HTTP request gives no header or content.
		if (!httpResponse.isSuccess()) {
			return new TonicResponseData(httpResponse.toResponseData(DOMAIN).getResult(), path, null, null);
		}
		Object parsed = JSONValue.parse((String) httpResponse.getContent());
		// A body that is not an object, or has no numeric errorCode, fails, but the parsed value
		// (null for malformed text) is still returned as the response.
		if (!(parsed instanceof JSONObject) || !(((JSONObject) parsed).get("errorCode") instanceof Number)) {
			return new TonicResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_SERVER_RESPONSE), path, null, parsed);
		}
		JSONObject answer = (JSONObject) parsed;
		int code = ((Number) answer.get("errorCode")).intValue();
		// Any code other than WM_ERR_SUCCESS keeps the server's code, with its errorMessage, which
		// may be null.
		WmError result = (code == WmError.WmErrorCode.WM_ERR_SUCCESS) ? WmError.getSuccessResult(DOMAIN)
				: WmError.getResult(DOMAIN, code, (String) answer.get("errorMessage"));
		return new TonicResponseData(result, path, (Map<String, Object>) answer.get("header"), answer.get("content"));
	}
}
