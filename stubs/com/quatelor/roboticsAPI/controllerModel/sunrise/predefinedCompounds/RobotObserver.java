/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;

/**
 * Observes a robot: its measured and commanded joint values, torques, drive state and time stamp.
 */
public class RobotObserver extends Module {

    public RobotObserver(String instanceName, String deviceName, SPR spr) {
        super("RobotObserver");
        setInstanceName(instanceName);
        addParameter("DeviceName", deviceName);
        for (String name : new String[] { "axisDriveStateMsr", "osTimeStamp", "axisQCmdT1m", "axisQMsr",
                "axisTauCmdT1m", "axisTauExtMsr", "axisTauMsr", "axisCtrlModeT1m" }) {
            addOutPort(name);
        }
    }

    public OutPort getCommandedJointOutport() {
        return getOutPort("axisQCmdT1m");
    }

    public OutPort getMeasuredJointOutport() {
        return getOutPort("axisQMsr");
    }

    public OutPort getAxisTauCmdT1m() {
        return getOutPort("axisTauCmdT1m");
    }

    public OutPort getExtMeasuredJointTorqueOutport() {
        return getOutPort("axisTauExtMsr");
    }

    public OutPort getMeasuredJointTorqueOutport() {
        return getOutPort("axisTauMsr");
    }

    public OutPort getAxisCtrlMode() {
        return getOutPort("axisCtrlModeT1m");
    }
}
