/*
 * Immutable holder of the settings passed to WmCore.start. All five fields are set once in the
 * constructor with no checks, so nulls are kept as given, and afterwards they are only read.
 */
package com.valdaria.weme;

import com.valdaria.weme.WmCommonTypes.WmServerZone;

/**
 * The values that a game gives to WmCore.start: its server zone, game code and version, platform
 * domain (WmCommonTypes.WmDomain) and market (WmCommonTypes.WmMarketCode).
 */
public final class WmConfiguration {
	private final WmServerZone serverZone;
	private final String gameCode;
	private final String gameVersion;
	/**
	 * domain and marketCode are plain strings, not enum values, so any text is accepted.
	 */
	private final String domain;
	private final String marketCode;

	public WmConfiguration(WmServerZone serverZone, String gameCode, String gameVersion, String domain, String marketCode) {
		this.serverZone = serverZone;
		this.gameCode = gameCode;
		this.gameVersion = gameVersion;
		this.domain = domain;
		this.marketCode = marketCode;
	}

	public WmServerZone getServerZone() {
		return serverZone;
	}

	public String getGameCode() {
		return gameCode;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public String getDomain() {
		return domain;
	}

	public String getMarketCode() {
		return marketCode;
	}

	@Override
	public String toString() {
		// Prints every field, with a null field shown as "null".
		return "WmConfiguration [serverZone=" + serverZone + ", gameCode=" + gameCode + ", gameVersion=" + gameVersion + ", domain=" + domain + ", marketCode=" + marketCode + "]";
	}
}
