/* Stand-in for the controller API (stubs/): a small working replacement of the parameter set. */
package com.quatelor.common.params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values by key.
 */
public class ParameterSet {

    private final Map<Object, Object> _values = new LinkedHashMap<Object, Object>();

    /**
     * Host side: sets a value.
     */
    public ParameterSet setValue(Object key, Object value) {
        _values.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T optionalValue(Object key, T defaultValue) {
        return _values.containsKey(key) ? (T) _values.get(key) : defaultValue;
    }
}
