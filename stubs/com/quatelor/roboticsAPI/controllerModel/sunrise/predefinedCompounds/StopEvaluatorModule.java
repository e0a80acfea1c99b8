/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;

/**
 * Decides when a motion has stopped.
 */
public class StopEvaluatorModule extends Module {

    public StopEvaluatorModule() {
        super("StopEvaluator");
        addInPort("ipoStoppedIn");
    }

    public InPort getIpoStoppedIn() {
        return getInPort("ipoStoppedIn");
    }
}
