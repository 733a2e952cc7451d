/*
 * Tries to launch the app named by a URL scheme from a web request. If that launch fails, it opens
 * the given market URL instead. The result is success once either launch works, and an
 * invalid-parameter error otherwise.
 */
package com.valdaria.weme.web.protocol;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.AppUtil;

/**
 * 지정된 앱을 실행하는 protocol 요청을 handling
 *
 */
public class LaunchAppHandler extends WebAppProtocolHandler {
	@Override
	protected ResponseData handleInternal(WebView view, Uri webUri) {
		ResponseData result;

		String urlScheme = webUri.getQueryParameter("urlScheme");	
		String marketUrl = webUri.getQueryParameter("marketUrl");
		webUri.getQueryParameter("requesterUri"); // no use
		
		// An empty scheme fails at once, before any launch is tried.
		if ( TextUtils.isEmpty(urlScheme) ) {
			result = new ResponseData( WmError.getResult("WebAppProtocol", WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER) );
		} else {
			boolean isExistApp = AppUtil.runIntent(view.getContext(), urlScheme);
			// When runIntent returns false, the fallback needs a non-empty market URL that itself
			// launches. Both failure cases give the same invalid-parameter error.
			if (!isExistApp) {
				if ( TextUtils.isEmpty(marketUrl) ) {
					return new ResponseData( WmError.getResult("WebAppProtocol", WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER) );
				} else if ( !AppUtil.runIntent(view.getContext(), marketUrl) ) {
					return new ResponseData( WmError.getResult("WebAppProtocol", WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER) );
				}
			}
			// Reached only when the app started or the market fallback did.
			result = new ResponseData( WmError.getSuccessResult("WebAppProtocol"));
		}
		
		return result;		
	}
	
}
