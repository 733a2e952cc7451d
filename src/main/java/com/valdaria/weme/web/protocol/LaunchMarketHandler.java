/*
 * Opens a market URL taken from a web request through AppUtil.runIntent. It reports success, or an
 * invalid-parameter error when the URL is empty or the launch returns false.
 */
package com.valdaria.weme.web.protocol;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.AppUtil;

public class LaunchMarketHandler extends WebAppProtocolHandler {
	@Override
	protected ResponseData handleInternal(WebView view, Uri webUri) {
		ResponseData result;
		String marketUrl = webUri.getQueryParameter("marketUrl");
		webUri.getQueryParameter("requesterUri"); // no use
		
		if ( TextUtils.isEmpty(marketUrl) ) {
			result = new ResponseData( WmError.getResult("WebAppProtocol", WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER) );
		} else if ( !AppUtil.runIntent(view.getContext(), marketUrl) ) {
			result = new ResponseData( WmError.getResult("WebAppProtocol", WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER) );
		} else {
			result = new ResponseData( WmError.getSuccessResult("WebAppProtocol"));
		}

		return result;
	}
}
