/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;

/**
 * Validates the new joint values of a motion before they reach the robot.
 */
public class AxisValidatorModule extends Module {

    public AxisValidatorModule() {
        super("AxisValidator");
        addInPort("newValues");
    }

    public InPort getNewValuesInPort() {
        return getInPort("newValues");
    }
}
