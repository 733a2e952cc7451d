/*
 * Static helpers for a token-based sign-in flow: fixed request values, server base addresses
 * picked from the configured server zone, an expiry check, and a token refresh request.
 * requestRefreshToken reads the client id, uuid, access token and member number from a WmAuthData
 * and sends them as a GET query to the auth server chosen by getWemeAuthServerUrl. When the
 * reply's error number is zero, it writes the new token, member number and expiry back into that
 * same WmAuthData. isNeedRefreshToken later reads that stored expiry value, so the two methods
 * share the "expires_in" entry. The server zone is read from WmCore's configuration on every call,
 * so a zone change affects the next request.
 */
package com.valdaria.weme.auth;

import android.content.Context;

import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class WemeAuthService {
    private static final String TAG = "WemeAuthService";

    private static final String DOMAIN = "WemeAuth";

    /**
     * Key names used both as query parameters and as reply JSON fields, so request building and
     * reply parsing stay in step.
     */
    public static class ParameterKey {
        public static final String CLIENT_ID = "client_id";
        public static final String REDIRECT_URI = "redirect_uri";
        public static final String STATE = "state";
        public static final String OSCODE = "oscode";
        public static final String OSVERSION = "osversion";
        public static final String UUID = "uuid";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String MEMBER_NUMBER = "member_number";
        public static final String ERROR_NO = "error_no";
        public static final String ERROR_MSG = "error_msg";
        public static final String EXPIRES_IN = "expires_in";
    }

    // prevent instantiation
    private WemeAuthService() {
    }

    public static String getOSCode() {
        return "20";
    }

    public static String getState() {
        return "weme_oauth_state_aos";
    }

    public static String getRedirectUri() {
        return "weme://oauth.response";
    }

    /**
     * Each zone maps to a base address ending in a slash, so callers can append a path directly.
     * Any zone other than the four listed gives an empty string, and requestRefreshToken would
     * then build a URL that starts with just the path.
     */
    public static String getWemeAuthServerUrl() {
        WmCommonTypes.WmServerZone serverZone = WmCore.getInstance().getConfiguration().getServerZone();

        if (serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_BETA) {
            return "https://beta-auth.kr-service.example/";
        } else if (serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_REAL) {
            return "https://auth.kr-service.example/";
        }else if (serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_BETA) {
            return "https://beta-auth.jp-service.example/";
        } else if (serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_REAL) {
            return "https://auth.jp-service.example/";
        }
        
        return "";
    }

    /**
     * Same zone mapping as the auth address, but these values have no trailing slash. An unmatched
     * zone gives an empty string.
     */
    public static String getWemeSignupServerDomain() {
        WmCommonTypes.WmServerZone serverZone = WmCore.getInstance().getConfiguration().getServerZone();

        if (serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_BETA) {
            return "http://m.beta-account.kr-service.example";
        } else if (serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_REAL) {
            return "http://m.account.kr-service.example";
        }else if (serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_BETA) {
            return "http://m.beta-account.jp-service.example";
        } else if (serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_REAL) {
            return "http://m.account.jp-service.example";
        }

        return "";
    }

    /**
     * Any failure, including a missing entry (parseLong on null throws) or non-numeric text, is
     * treated as expired. The comparison is strict, so a stored value of 5000 with a current time
     * of 5000 still counts as not expired.
     */
    static boolean isNeedRefreshToken(WmAuthData authData) {
        String expiresIn = authData.getAuthData("expires_in");

        try {
            // the stored expiry is compared against the current time in milliseconds
            long expiresInTime = Long.parseLong(expiresIn);
            long currentTime = System.currentTimeMillis();
            WmLog.d(TAG, "expires_in:" + expiresIn);
            WmLog.d(TAG, "current_time:" + currentTime);

            if (expiresInTime < currentTime) {
                WmLog.d(TAG, "token is expired: " + expiresInTime + " : " + currentTime);
                return true;
            } else {
                WmLog.d(TAG, "token is NOT expired");
                return false;
            }

        } catch (Exception e) {
            WmLog.e(TAG, e.toString(), e);
            return true;
        }
    }

    /**
     * Returns a ResponseData in every case: success with the updated authData, an auth failure
     * carrying the raw body, a parsing failure, or the HTTP failure converted by toResponseData.
     */
    static ResponseData requestRefreshToken(Context context, WmAuthData authData) {
        WmLog.d(TAG, "requestRefreshToken:" + authData);

        // LinkedHashMap keeps the four parameters in the order they are put.
        Map<String, String> requestParams = new LinkedHashMap<String, String>();
        requestParams.put(ParameterKey.CLIENT_ID, authData.getAuthData("wemeClientId"));
        requestParams.put(ParameterKey.UUID, authData.getAuthData("uuid"));
        requestParams.put(ParameterKey.ACCESS_TOKEN, authData.getAuthData("accessToken"));
        requestParams.put(ParameterKey.MEMBER_NUMBER, authData.getAuthData("wemeMemberNo"));

        String requestUrl = StringUtil.makeRequestUrl(getWemeAuthServerUrl() + "oauth/authenticate", requestParams);

        ResponseData response;

        // send http request
        HttpManager.HttpResponseData httpResponse = HttpManager.requestGET(
                context, requestUrl, null, HttpManager.HttpResponseType.STRING);

        if (httpResponse.isSuccess()) {
            String responseBody = (String) httpResponse.getContent();
            WmLog.d(TAG, "Response JSON String: " + responseBody);

            JSONObject responseData;
            try {
                // A body that is not a JSON object either fails the cast or parses to null, which
                // makes containsKey throw. Both cases fall into the catch below and are reported
                // as parsing failures.
                responseData = (JSONObject) JSONValue.parse(responseBody);
                // A reply without error_no is treated as success.
                int errorNo = 0;
                if (responseData.containsKey(ParameterKey.ERROR_NO)) {
                    errorNo = ((Number) responseData.get(ParameterKey.ERROR_NO)).intValue();
                }


                if (errorNo == 0) {
                    WmLog.d(TAG, "refresh token is success");

                    // All three values are read before any putAuthData call, so a missing or
                    // non-numeric expires_in throws here and leaves authData unchanged.
                    String accessToken = (String) responseData.get(ParameterKey.ACCESS_TOKEN);
                    String member_number = (String) responseData.get(ParameterKey.MEMBER_NUMBER);
                    String expires_in = ((Number) responseData.get(ParameterKey.EXPIRES_IN)).toString();
                    WmLog.d(TAG, "[refresh token] accessToken received: " + (accessToken != null));
                    WmLog.d(TAG, "[refresh token] memberNumber" + member_number);
                    WmLog.d(TAG, "[refresh token] expires_in" + expires_in);

                    // These calls overwrite the caller's stored values in place, and the success
                    // result wraps that same object.
                    authData.putAuthData("accessToken", accessToken);
                    authData.putAuthData("wemeMemberNo", member_number);
                    authData.putAuthData("expires_in", expires_in);

                    response = new ResponseData(WmError.getSuccessResult(DOMAIN), authData);

                } else {
                    WmLog.e(TAG, "refresh token is failed: " + responseBody);

                    // The whole reply body becomes the error description, so callers can see the
                    // server's error fields.
                    response = new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, responseBody));
                }


            } catch (Exception e) {
                WmLog.e(TAG, "failed to parsing: " + responseBody, e);

                response = new ResponseData(WmError.getResult(DOMAIN,
                        WmError.WmErrorCode.WM_ERR_PARSING_FAILURE, responseBody));
            }

        } else {
            response = httpResponse.toResponseData(DOMAIN);
        }

        return response;
    }

}
