package com.valdaria.weme.web.protocol;

import android.net.Uri;
import android.webkit.WebView;

import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;

/**
 * Base of the handlers of a web page's protocol requests: handle runs the handler for the page's
 * request uri and gives back its result.
 */
public abstract class WebAppProtocolHandler {
	private static final String TAG = "WebAppProtocolHandler";

	public ResponseData handle(WebView view, Uri webUri) {
		WmLog.d(TAG, "handle: " + webUri);
		return handleInternal(view, webUri);
	}

	protected abstract ResponseData handleInternal(WebView view, Uri webUri);
}
