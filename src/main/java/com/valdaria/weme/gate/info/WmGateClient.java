package com.valdaria.weme.gate.info;

import com.valdaria.weme.gate.GateService;
import com.valdaria.weme.gate.WmGateTypes;
import com.valdaria.weme.util.DateUtil;

import java.util.Date;
import java.util.Map;

/** @ingroup gate_define
 *  @brief Client object.
 */
public final class WmGateClient extends WmGateObject
{
    /**
     * Keys into the map the gate returned. Each getter casts to String, so a non-string value
     * throws ClassCastException.
     */
    public static final String  WM_GATE_CLIENT_GAMECODE         = "game";

    public static final String  WM_GATE_CLIENT_GAMEDOMAIN       = "domain";

    public static final String  WM_GATE_CLIENT_MARKET           = "market";

    public static final String  WM_GATE_CLIENT_VERSION          = "version";

    public static final String  WM_GATE_CLIENT_SERVICESTATUS    = "clientStatus";

    public static final String  WM_GATE_CLIENT_OSTYPE           = "osType";

    private static final String WM_GATE_CLIENT_REGUSER          = "regUser";

    private static final String WM_GATE_CLIENT_REGDATE          = "regDate";

    /**
     * Back reference, used only to supply the market URL.
     */
    private final WmGateInfo    gateInfo;

    /**
     * Package-private: only code in this package builds clients from a gate response.
     */
    WmGateClient(WmGateInfo gateInfo, final Map<String, Object> object)
    {
        super(object);

        this.gateInfo = gateInfo;
    }

    /** @brief The game code */
    public String getGameCode()
    {
        return (String) getObject(WM_GATE_CLIENT_GAMECODE);
    }

    /** @brief the game domain string that the client should use. */
    public String getGameDomain()
    {
        return (String) getObject(WM_GATE_CLIENT_GAMEDOMAIN);
    }

    /** @brief the market code */
    public String getMarket()
    {
        return (String) getObject(WM_GATE_CLIENT_MARKET);
    }

    /** @brief the game version string that the client should use. */
    public String getVersion()
    {
        return (String) getObject(WM_GATE_CLIENT_VERSION);
    }

    /** @brief the current client status. */
    public WmGateTypes.WmGateServiceStatus getStatus()
    {
        // The raw string is passed through unchecked. Mapping it to a status is left to
        // GateService.
        final String status = (String) getObject(WM_GATE_CLIENT_SERVICESTATUS);

        return GateService.convertStringToServiceStatus(status);
    }

    /** 클라이언트 OS 타입 */
    public String getOsType()
    {
        return (String) getObject(WM_GATE_CLIENT_OSTYPE);
    }

    /** @brief the market url that the client should go. */
    public String getMarketUrl()
    {
        // Comes from the parent gate info, not from this client's map.
        return gateInfo.getMarketUrl();
    }

    @SuppressWarnings("unused")
    private String getRegUser()
    {
        return (String) getObject(WM_GATE_CLIENT_REGUSER);
    }

    @SuppressWarnings("unused")
    private Date getRegDate()
    {
        return DateUtil.convertString14ToDate((String) getObject(WM_GATE_CLIENT_REGDATE));
    }
}
