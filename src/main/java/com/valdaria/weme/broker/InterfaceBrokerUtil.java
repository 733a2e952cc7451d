/*
 * Builds JSON reply strings of the form {"uri": ..., "error": {"code": ..., "domain": ..., "desc":
 * ...}} plus any extra entries. The overloads without an extra map pass null. The success and
 * not-initialized helpers build a WmError under the "WmInterfaceBroker" domain and then call the
 * three-argument builder, which produces all output.
 */
package com.valdaria.weme.broker;

import com.valdaria.weme.WmError;

import java.util.Map;

import org.json.simple.JSONObject;

public class InterfaceBrokerUtil {

	@SuppressWarnings("unused")
	private static final String TAG = "InterfaceBrokerUtil";
	
	// prevent instantiation
	private InterfaceBrokerUtil() {
	}
	
	public static String makeSuccessResponseJSONString(String requestURI) {
	    return makeSuccessResponseJSONString(requestURI, null);
	}
	
    @SuppressWarnings("unchecked")
    public static String makeSuccessResponseJSONString(String requestURI, Map<String, Object> addonResponse) {
        return makeResponseJSONString(requestURI, WmError.getSuccessResult("WmInterfaceBroker"), addonResponse);
    }
	
	public static String makeResponseJSONString(String requestURI, WmError error) {
	    return makeResponseJSONString(requestURI, error, null);
	}
		
	@SuppressWarnings("unchecked")
	public static String makeResponseJSONString(String requestURI, WmError error, Map<String, Object> addonResponse) {
		JSONObject jsonResponse = new JSONObject();
		jsonResponse.put("uri", requestURI);
		
		JSONObject jsonError = new JSONObject();
		jsonError.put("code", Integer.valueOf(error.getCode()));
        // The code field is always written. Domain and description are left out when null.
        if (error.getDomain() != null) {
        	jsonError.put("domain", error.getDomain());
        }
        if (error.getDescription() != null) {
        	jsonError.put("desc", error.getDescription());
        }
        jsonResponse.put("error", jsonError);
        
        // Extra entries are added after "uri" and "error", so an extra key with either of those
        // names replaces the built value.
        if (addonResponse != null) {
        	jsonResponse.putAll(addonResponse);
        }
        
        return jsonResponse.toJSONString();
	}
	
	public static String getNotInitializedSDKError(String requestURI) {
        WmError error = WmError.getResult("WmInterfaceBroker", WmError.WmErrorCode.WM_ERR_NOT_INITIALIZED);
        return makeResponseJSONString(requestURI, error);
	}
	
	
	
	
}
