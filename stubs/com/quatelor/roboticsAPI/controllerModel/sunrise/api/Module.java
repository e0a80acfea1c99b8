/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A module of an SPR: named in- and out-ports and parameters.
 */
public class Module {

    private String _instanceName;
    private final Map<String, InPort> _inPorts = new LinkedHashMap<String, InPort>();
    private final Map<String, OutPort> _outPorts = new LinkedHashMap<String, OutPort>();
    private final Map<String, Object> _parameters = new LinkedHashMap<String, Object>();

    public Module(String typeName) {
        this._instanceName = typeName;
    }

    public void setInstanceName(String instanceName) {
        this._instanceName = instanceName;
    }

    public String getInstanceName() {
        return _instanceName;
    }

    public InPort addInPort(String name) {
        final InPort port = new InPort(name, this);
        _inPorts.put(name, port);
        return port;
    }

    public OutPort addOutPort(String name) {
        final OutPort port = new OutPort(name, this);
        _outPorts.put(name, port);
        return port;
    }

    /**
     * @return the out-port of that name, or null if there is none
     */
    public OutPort getOutPort(String name) {
        return _outPorts.get(name);
    }

    /**
     * Host side: the in-port of that name, or null if there is none.
     */
    public InPort getInPort(String name) {
        return _inPorts.get(name);
    }

    public Collection<InPort> getInPorts() {
        return _inPorts.values();
    }

    public void addParameter(String name, Object value) {
        _parameters.put(name, value);
    }

    /**
     * @return the parameter of that name, or null if there is none
     */
    public Map.Entry<String, Object> getParameter(String name) {
        return _parameters.containsKey(name)
                ? new AbstractMap.SimpleImmutableEntry<String, Object>(name, _parameters.get(name)) : null;
    }

    @Override
    public String toString() {
        return _instanceName;
    }
}
