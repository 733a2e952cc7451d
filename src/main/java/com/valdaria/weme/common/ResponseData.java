package com.valdaria.weme.common;

import com.valdaria.weme.WmError;

/**
 * A result with the response that came with it (null when there is none).
 */
public class ResponseData<T> {
	private final WmError result;
	private final T response;

	public ResponseData(WmError result) {
		this(result, null);
	}

	public ResponseData(WmError result, T response) {
		this.result = result;
		this.response = response;
	}

	public WmError getResult() {
		return result;
	}

	public T getResponse() {
		return response;
	}

	@Override
	public String toString() {
		return "ResponseData [result=" + result + ", response=" + response + "]";
	}
}
