/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

public class InPort {

    private final String _name;
    private final Module _module;

    InPort(String name, Module module) {
        this._name = name;
        this._module = module;
    }

    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        return _module + "." + _name;
    }
}
