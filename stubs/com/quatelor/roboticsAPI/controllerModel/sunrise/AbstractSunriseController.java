/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ApplicationStateModule;

public abstract class AbstractSunriseController {

    private final SPR _applicationStateSPR = new SPR("ApplicationStateSPR");

    protected AbstractSunriseController() {
        _applicationStateSPR.addModule(new ApplicationStateModule());
    }

    /**
     * @return the SPR that holds the application state (safety stop requests)
     */
    public SPR getApplicationStateSPR() {
        return _applicationStateSPR;
    }
}
