package com.valdaria.weme.gate.info;

import java.util.Map;

/** @ingroup gate_define
 *  @brief The game's domain: its game id, the game server's address ("serverUrl") and the
 *  gate info's lifetime in seconds ("lifeTime").
 */
public final class WmGateGameDomain extends WmGateObject
{
    public static final String WM_GATE_GAMEDOMAIN_GAMEID    = "gameId";

    public static final String WM_GATE_GAMEDOMAIN_SERVERURL = "serverUrl";

    WmGateGameDomain(final Map<String, Object> object)
    {
        super(object);
    }

    public String getGameId()
    {
        return (String) getObject(WM_GATE_GAMEDOMAIN_GAMEID);
    }

    public String getServerUrl()
    {
        return (String) getObject(WM_GATE_GAMEDOMAIN_SERVERURL);
    }
}
