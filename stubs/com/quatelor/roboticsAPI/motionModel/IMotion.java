/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.common.params.ParameterSet;

public interface IMotion {

    /**
     * @return the motion's parameters (control mode, overlays)
     */
    ParameterSet getParams();
}
