package com.valdaria.weme.server;

import com.valdaria.weme.WmError;

import java.util.Map;

/**
 * The game server's answer to one request: its result, the uri asked, and the answer's header and
 * content.
 */
public final class TonicResponseData {
	private final WmError result;
	private final String requestUri;
	private final Map<String, Object> header;
	private final Object response;

	public TonicResponseData(WmError result, String requestUri, Map<String, Object> header, Object response) {
		this.result = result;
		this.requestUri = requestUri;
		this.header = header;
		this.response = response;
	}

	public WmError getResult() {
		return result;
	}

	public String getRequestUri() {
		return requestUri;
	}

	public Map<String, Object> getHeader() {
		return header;
	}

	public Object getResponse() {
		return response;
	}
}
