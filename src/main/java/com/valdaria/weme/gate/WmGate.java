/*
 * Asks the zone's gate server for a game's gate info. The parameters are collected on the caller's
 * thread, then a pool worker builds the GET url from the zone's server url, makes the request, and
 * turns the HTTP outcome into a WmError. A successful body is parsed from JSON into a WmGateInfo.
 * The callback gets a non-null gateInfo only when both the HTTP request and the parsing succeed.
 */
package com.valdaria.weme.gate;

import android.content.Context;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.gate.info.WmGateInfo;
import com.valdaria.weme.util.JSONUtil;
import com.valdaria.weme.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/** @ingroup gate_define
 *  @brief Client of the gate server: asks the zone's gate URL for a game's gate info.
 */
public final class WmGate
{
    private static final String TAG    = "WmGate";
    private static final String DOMAIN = "WmGate";

    public interface WmRequestGateInfoCB
    {
        public void onGateInfoReceived(WmError error, WmGateInfo gateInfo);
    }

    private WmGate()
    {
    }

    /** @brief Sends the request on a worker thread; the callback runs on that thread. */
    public static void requestGateInfo(final Context context, final WmCommonTypes.WmServerZone zone, final String gameCode,
            final String gameVersion, final String domain, final String marketCode, final WmRequestGateInfoCB callback)
    {
        // LinkedHashMap keeps the query in this order; marketCode is sent under the name "market".
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("gameCode", gameCode);
        params.put("gameVersion", gameVersion);
        params.put("domain", domain);
        params.put("market", marketCode);
        params.put("osType", "android");

        ThreadPoolManager.run(new Runnable()
        {
            @Override
            public void run()
            {
                final String url = StringUtil.makeRequestUrl(zone.getServerUrl(), params);
                final HttpManager.HttpResponseData response = HttpManager.requestGET(context, url, null,
                        HttpManager.HttpResponseType.STRING);

                // When the HTTP request fails, this is the error the callback gets, and gateInfo
                // stays null.
                WmError error = response.toResponseData(DOMAIN).getResult();
                WmGateInfo gateInfo = null;
                if (error.isSuccess())
                {
                    final Map<String, Object> map = JSONUtil.jsonStringToMap((String) response.getContent());
                    // A body that is not a JSON object fails here as a parsing error, even though
                    // the HTTP request succeeded.
                    if (map == null)
                    {
                        error = WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_PARSING_FAILURE);
                    }
                    else
                    {
                        gateInfo = new WmGateInfo(map);
                    }
                }
                WmLog.d(TAG, "requestGateInfo: " + error + " : " + gateInfo);
                // Every path through run reaches this line exactly once.
                callback.onGateInfoReceived(error, gateInfo);
            }
        });
    }
}
