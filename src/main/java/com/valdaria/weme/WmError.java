/*
 * Immutable result value used across the SDK. It holds a domain string for where the result came
 * from, an integer code, and an optional description and detail object. Callers build one through
 * the static factories, which all pass through the private constructor. They then test it with
 * isSuccess or read its parts through the getters.
 */
package com.valdaria.weme;

public final class WmError {
	private final String domain;
	private final int code;
	private final String description;
	private final Object detail;

	/**
	 * The constants are read statically as WmError.WmErrorCode.NAME, and no instance of this class
	 * is created here. Zero is success and -1 is unknown. The rest are hexadecimal values in the
	 * 0x1000xxxx range, except WM_ERR_INVALID_PROMOTION at 0x20000001.
	 */
	public class WmErrorCode {
		public static final int WM_ERR_UNKNOWN 					= -1;
		public static final int WM_ERR_SUCCESS 					= 0;
		// Common
		public static final int WM_ERR_AUTH_FAILURE 			= 0x10000001;
		public static final int WM_ERR_INVALID_PARAMETER		= 0x10000002;
		public static final int WM_ERR_NOT_SUPPORTED			= 0x10000003;
		public static final int WM_ERR_NETWORK_FAILURE			= 0x10000004;
		public static final int WM_ERR_TIMEOUT					= 0x10000005;
		public static final int WM_ERR_CONNECTION_FAILURE 		= 0x10000006;
		public static final int WM_ERR_PARSING_FAILURE			= 0x10000007;
		public static final int WM_ERR_INVALID_VERSION			= 0x10000008;
		public static final int WM_ERR_SERVICE_CLOSED			= 0x1000000B;
		public static final int WM_ERR_INVALID_PROMOTION		= 0x20000001;
		public static final int WM_ERR_UNDER_MAINTENANCE		= 0x10000009;
		public static final int WM_ERR_USER_CANCELED			= 0x1000000A;
		public static final int WM_ERR_IO_ERROR					= 0x1000000C;
		public static final int WM_ERR_INVALID_SERVER_RESPONSE	= 0x1000000D;
		public static final int WM_ERR_NOT_INITIALIZED			= 0x1000000E;
		public static final int WM_ERR_OPERATION_IN_PROGRESS	= 0x1000000F;
		public static final int WM_ERR_RESTRICTED_PLAYER		= 0x10000011;
	};
	
	private WmError( final String domain, final int code, final String description, final Object detail ) {
		this.domain = domain;
		this.code = code;
		this.description = description;
		this.detail = detail;
	}
	
	public static WmError getSuccessResult( final String domain ) {
		return new WmError(domain, WmErrorCode.WM_ERR_SUCCESS, null, null);
	}
	
	/**
	 * The overloads differ only in whether description and detail are filled, and any omitted part
	 * stays null.
	 */
	public static WmError getResult( final String domain, final int code ) {
		return new WmError(domain, code, null, null);
	}

	public static WmError getResult( final String domain, final int code, final String description ) {
		return new WmError(domain, code, description, null);
	}
	
	public static WmError getResult( final String domain, final int code, final Object detail ) {
		return new WmError(domain, code, null, detail);
	}
	
	public static WmError getResult( final String domain, final int code, final String description, final Object detail ) {
		return new WmError(domain, code, description, detail);
	}
	
	public int getCode() {
		return code;
	}
	
	public String getDomain() {
		return domain;
	}
	
	public String getDescription() {
		return description;
	}
	
	public Object getDetail() {
		return detail;
	}
	
	/**
	 * Only code zero counts as success, even when a description or detail is attached. Every other
	 * code, including WM_ERR_UNKNOWN, returns false.
	 */
	public boolean isSuccess() {
		return (code == WmErrorCode.WM_ERR_SUCCESS);
	}
	
	/**
	 * The code is printed as unsigned hex, so 0x10000002 shows as code=0x10000002 and
	 * WM_ERR_UNKNOWN (-1) shows as code=0xffffffff. A null description or detail prints as "null".
	 */
	public String toString() {
		return "[domain="+domain+",code=0x"+Integer.toHexString(code)+",desc="+description+",detail="+detail+"]";
	}
}
