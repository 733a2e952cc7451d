/*
 * Passes the request's url parameter to AppUtil.runWebIntent and reports success without checking
 * either the parameter or the outcome of the launch.
 */
package com.valdaria.weme.web.protocol;

import android.net.Uri;
import android.webkit.WebView;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.AppUtil;

public class OpenBrowserHandler extends WebAppProtocolHandler{
	@Override
	protected ResponseData handleInternal(WebView view, Uri webUri) {
		String url = webUri.getQueryParameter("url");
		
		AppUtil.runWebIntent(view.getContext(), url);
		
		return new ResponseData(WmError.getSuccessResult("WebAppProtocol"));
	}
}
