/*
 * Answers a web page's question about which apps are installed. It reads a count and that many
 * numbered URL schemes from the request URI, asks AppUtil whether each one resolves, and returns a
 * bracketed, comma-separated list of booleans in request order with a success result.
 */
package com.valdaria.weme.web.protocol;

import android.net.Uri;
import android.webkit.WebView;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.AppUtil;

public class CheckAppInstalledHandler extends WebAppProtocolHandler {
	@Override
	protected ResponseData handleInternal(WebView view, Uri webUri) {
		// A missing or non-numeric count makes parseInt throw, and a count of zero yields "[]".
		int numOfApps = Integer.parseInt(webUri.getQueryParameter("numOfApps"));  //check app가 요청한 총 앱 수

		StringBuilder responseParam = new StringBuilder();
		responseParam.append("[");
		for (int i = 0; i<numOfApps; i++) {
			// Parameters are numbered from 1, so numOfApps=2 reads urlScheme1 and urlScheme2 and
			// might give "[true,false]".
			String appUrlScheme = webUri.getQueryParameter("urlScheme" + (i + 1));
			boolean appInstalled = AppUtil.isAvailableIntent(view.getContext(), appUrlScheme);
			if(i > 0) {
				responseParam.append(",");
			}
			responseParam.append(Boolean.toString(appInstalled));
		}
		responseParam.append("]");
		
		return new ResponseData(WmError.getSuccessResult("WebAppProtocol"), responseParam.toString());
	}
}
