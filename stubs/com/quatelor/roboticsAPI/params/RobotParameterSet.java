/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.params;

public final class RobotParameterSet {

    /** Key of a motion's control mode. */
    public static final String CONTROL_MODE_PARAM = "ControlMode";

    private RobotParameterSet() {
    }
}
