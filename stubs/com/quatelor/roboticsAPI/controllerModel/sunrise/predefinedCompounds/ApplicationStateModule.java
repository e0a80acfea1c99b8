/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

/**
 * The application state; requests a stop of the motions when the safety asks for it.
 */
public class ApplicationStateModule extends Module {

    public ApplicationStateModule() {
        super("ApplicationState");
        addOutPort("stopMotionRequest");
    }

    public OutPort getStopMotionRequestOut() {
        return getOutPort("stopMotionRequest");
    }
}
