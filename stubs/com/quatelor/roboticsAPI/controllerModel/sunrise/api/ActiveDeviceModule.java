/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * The device that an SPR commands.
 */
public class ActiveDeviceModule extends Module {

    private double _maintainTimeout;

    ActiveDeviceModule() {
        super("ActiveDevice");
    }

    public void setMaintainTimeout(double maintainTimeout) {
        this._maintainTimeout = maintainTimeout;
    }

    public double getMaintainTimeout() {
        return _maintainTimeout;
    }
}
