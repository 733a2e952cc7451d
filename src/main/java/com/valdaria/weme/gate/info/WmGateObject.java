package com.valdaria.weme.gate.info;

import java.util.Map;

/** @ingroup gate_define
 *  @brief One object of the gate's answer: its members by name.
 */
public class WmGateObject
{
    private final Map<String, Object> object;

    WmGateObject(final Map<String, Object> object)
    {
        this.object = object;
    }

    /** @brief The member's value, or null when it is missing. */
    public Object getObject(final String key)
    {
        return object.get(key);
    }

    public Map<String, Object> getMap()
    {
        return object;
    }

    @Override
    public String toString()
    {
        return String.valueOf(object);
    }
}
