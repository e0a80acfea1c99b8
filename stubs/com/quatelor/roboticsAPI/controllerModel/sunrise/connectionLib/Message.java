/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A controller message: ordered named parameters. Events carry their type at index 1.
 */
public class Message {

    private final Map<String, Object> _params = new LinkedHashMap<String, Object>();

    /**
     * Host side: appends a parameter.
     */
    public Message add(String name, Object value) {
        _params.put(name, value);
        return this;
    }

    public Object getParam(String name) {
        if (!_params.containsKey(name)) {
            throw new IllegalArgumentException("Unknown parameter " + name);
        }
        return _params.get(name);
    }

    public String getParamString(int index) {
        return String.valueOf(new ArrayList<Object>(_params.values()).get(index));
    }

    public int getParamInt(String name) {
        return ((Number) getParam(name)).intValue();
    }

    public double getParamDouble(String name) {
        return ((Number) getParam(name)).doubleValue();
    }

    public int[] getParamIntArray(String name) {
        return (int[]) getParam(name);
    }
}
