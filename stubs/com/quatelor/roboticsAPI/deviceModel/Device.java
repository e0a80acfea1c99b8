/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;

/**
 * A robot device on a controller.
 */
public class Device {

    private final String _name;
    private final SunriseController _controller;

    public Device(String name, SunriseController controller) {
        this._name = name;
        this._controller = controller;
    }

    public String getName() {
        return _name;
    }

    public SunriseController getController() {
        return _controller;
    }
}
