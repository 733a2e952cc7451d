package com.valdaria.weme.gate.info;

import java.util.Map;

/** @ingroup gate_define
 *  @brief The gate's answer for a game: "game", "gameDomain", "client", "maintenance" (only while
 *  the game is under maintenance) and "marketUrl".
 */
public final class WmGateInfo extends WmGateObject
{
    private final WmGateObject     game;
    private final WmGateGameDomain gameDomain;
    private final WmGateClient     client;
    private final WmGateObject     maintenance;

    @SuppressWarnings("unchecked")
    public WmGateInfo(final Map<String, Object> map)
    {
        super(map);

        final Object game = map.get("game");
        final Object gameDomain = map.get("gameDomain");
        final Object client = map.get("client");
        final Object maintenance = map.get("maintenance");
        this.game = (game instanceof Map) ? new WmGateObject((Map<String, Object>) game) : null;
        this.gameDomain = (gameDomain instanceof Map) ? new WmGateGameDomain((Map<String, Object>) gameDomain) : null;
        this.client = (client instanceof Map) ? new WmGateClient(this, (Map<String, Object>) client) : null;
        this.maintenance = (maintenance instanceof Map) ? new WmGateObject((Map<String, Object>) maintenance) : null;
    }

    public WmGateObject getGame()
    {
        return game;
    }

    public WmGateGameDomain getGameDomain()
    {
        return gameDomain;
    }

    public WmGateClient getClient()
    {
        return client;
    }

    /** @brief The maintenance notice, or null when the game is open. */
    public WmGateObject getMaintenance()
    {
        return maintenance;
    }

    public String getMarketUrl()
    {
        return (String) getObject("marketUrl");
    }
}
