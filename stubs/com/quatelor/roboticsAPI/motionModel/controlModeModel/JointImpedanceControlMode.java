/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.motionModel.controlModeModel;

public class JointImpedanceControlMode implements IMotionControlMode {
}
