/*
 * Groups string constants used by the SDK: domain names, market codes and server zones, where each
 * zone pairs a short name with its gateway URL.
 */
package com.valdaria.weme;

public final class WmCommonTypes {

	public static class WmDomain {

		public static final String WEME = "weme";
		public static final String WEME_JP = "wemejp";
		public static final String WEME_US = "wemeus";

		public static final String KAKAO = "kakao";

		private static final String LINE = "line";

		private static final String GOOGLE = "google";

	}

	public static class WmMarketCode {
		public static final String GOOGLE_PLAY = "google";
		private static final String APPSTORE = "appstore";
		public static String TSTORE = "tstore";
	}

	public enum WmServerZone {
		/**
		 * Each constant pairs the name matched by getServerZone with the URL returned by
		 * getServerUrl.
		 */
		WM_SERVER_ZONE_KR_BETA("kr_beta", "http://beta-gate.kr.example:8080/weme_lnc/service.json"), WM_SERVER_ZONE_KR_REAL("kr_real", "http://gate.kr.example:8080/weme_lnc/service.json"),
		WM_SERVER_ZONE_JP_BETA("jp_beta", "http://203.0.113.10:8080/weme_lnc/service.json"), WM_SERVER_ZONE_JP_REAL("jp_real", "http://gate.jp.example:8080/weme_lnc/service.json"), WM_SERVER_ZONE_US_BETA("us_beta", "http://203.0.113.20:8080/weme_lnc/service.json"), WM_SERVER_ZONE_US_REAL("us_real", "http://gate.us.example:8080/weme_lnc/service.json"),
		;
		private final String name;
		private final String serverUrl;

		private WmServerZone(String name, String serverUrl) {
			this.name = name;
			this.serverUrl = serverUrl;
		}

		public String getName() {
			return this.name;
		}

		public String getServerUrl() {
			return this.serverUrl;
		}

		/**
		 * Compares names ignoring case, so "KR_REAL" gives WM_SERVER_ZONE_KR_REAL; an unknown or
		 * null string returns null.
		 */
		public static WmServerZone getServerZone(String serverZoneString) {
			for (WmServerZone serverZone : WmServerZone.values()) {
				if (serverZone.getName().equalsIgnoreCase(serverZoneString))
					return serverZone;
			}
			return null;
		}
	}

	public static final int OS_CODE = 20;



}
