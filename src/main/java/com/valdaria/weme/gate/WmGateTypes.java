package com.valdaria.weme.gate;

/** @ingroup gate_define
 *  @brief Gate types.
 */
public final class WmGateTypes
{
    /** @brief A client's service status, as the gate names it in "clientStatus". */
    public enum WmGateServiceStatus
    {
        /** playable */
        WM_GATE_SERVICE_NORMAL("normal"),
        /** playable, a newer version is out */
        WM_GATE_SERVICE_UPGRADE_RECOMMENDED("upgrade_recommended"),
        /** not playable until upgraded */
        WM_GATE_SERVICE_UPGRADE_ESSENTIAL("upgrade_essential"),
        /** the service has ended */
        WM_GATE_SERVICE_FINISHED("finished");

        private final String name;

        private WmGateServiceStatus(final String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }

    private WmGateTypes()
    {
    }
}
