/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

public class OutPort {

    private final String _name;
    private final Module _module;
    private volatile Object _value;

    OutPort(String name, Module module) {
        this._name = name;
        this._module = module;
    }

    public void setValue(Object value) {
        this._value = value;
    }

    public Object getValue() {
        return _value;
    }

    @Override
    public String toString() {
        return _module + "." + _name;
    }
}
