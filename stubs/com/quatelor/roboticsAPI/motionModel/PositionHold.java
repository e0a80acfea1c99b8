/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.common.params.ParameterSet;

public class PositionHold implements IMotion {

    private final ParameterSet _params = new ParameterSet();

    @Override
    public ParameterSet getParams() {
        return _params;
    }
}
