package com.valdaria.weme.gate;

/** @ingroup gate_define
 *  @brief Conversions of the gate's values.
 */
public final class GateService
{
    private GateService()
    {
    }

    /** @brief The status named by the string (case ignored), or null for null or an unknown name. */
    public static WmGateTypes.WmGateServiceStatus convertStringToServiceStatus(final String status)
    {
        for (final WmGateTypes.WmGateServiceStatus serviceStatus : WmGateTypes.WmGateServiceStatus.values())
        {
            if (serviceStatus.getName().equalsIgnoreCase(status))
            {
                return serviceStatus;
            }
        }
        return null;
    }
}
