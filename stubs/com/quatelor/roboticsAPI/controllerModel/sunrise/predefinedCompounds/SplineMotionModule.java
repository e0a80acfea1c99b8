/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;

/**
 * Interpolates a spline motion; its "Reset" parameter (1 or 0) says whether it starts anew.
 */
public class SplineMotionModule extends Module {

    public SplineMotionModule(int reset) {
        super("SplineMotion");
        addParameter("Reset", reset);
    }
}
