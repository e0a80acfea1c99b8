/*
 * Declares a module named FRIManager with ten input ports, created in the constructor and exposed
 * through getters, and lets callers attach lists of IO names as module parameters. The parameter
 * setters add nothing for an empty list, so a module with no registered IOs carries neither
 * IOINPUT nor IOOUTPUT.
 */
package com.quatelor.connectivity.fastRobotInterface;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;

import java.util.List;

/**
 * ManagerModule class of type robotics API module
 * <p>
 * This class represents the FRI manager module.
 */
public class FRIManagerModule extends Module {

    private InPort _axisQCmdT1m;

    private InPort _axisTauMsr;
    private InPort _axisQMsr;
    private InPort _axisTauCmdT1m;
    private InPort _axisDriveStateMsr;
    private InPort _safetyStopState;
    private InPort _timeStamp;
    private InPort _operationMode;
    private InPort _axisTauExtMsr;
    private InPort _axisCtrlMode;

    public FRIManagerModule() {
        super("FRIManager");
        // Getter names do not always match port names: getTimeStamp returns osTimeStamp,
        // getExtMsrJointTorque returns axisTauExtMsr and getControleMode returns axisCtrlModeT1m.
        this._axisQCmdT1m = addInPort("axisQCmdT1m");
        this._axisTauMsr = addInPort("axisTauMsr");
        this._axisQMsr = addInPort("axisQMsr");
        this._axisTauCmdT1m = addInPort("axisTauCmdT1m");
        this._axisDriveStateMsr = addInPort("axisDriveStateMsr");
        this._safetyStopState = addInPort("safetyStopState");
        this._timeStamp = addInPort("osTimeStamp");
        this._operationMode = addInPort("operationMode");
        this._axisTauExtMsr = addInPort("axisTauExtMsr");
        this._axisCtrlMode = addInPort("axisCtrlModeT1m");

    }

    public InPort getAxisQMsr() {
        return _axisQMsr;
    }

    public InPort getAxisTauMsr() {
        return _axisTauMsr;
    }

    public InPort getAxisQCmdT1m() {
        return _axisQCmdT1m;
    }

    public InPort getAxisTauCmdT1m() {
        return _axisTauCmdT1m;
    }

    public InPort getAxisDriveStateMsr() {
        return _axisDriveStateMsr;
    }

    public InPort getSafetyStopState() {
        return _safetyStopState;
    }

    public InPort getTimeStamp() {
        return _timeStamp;
    }

    public InPort getOperationMode() {
        return _operationMode;
    }

    public InPort getExtMsrJointTorque() {
        return _axisTauExtMsr;
    }

    public InPort getControleMode() {
        return _axisCtrlMode;
    }

    /**
     * A null list throws NullPointerException at isEmpty, and a non-empty one is added under the
     * IOINPUT key.
     */
    public void setRegisteredInputIOs(List<String> registeredInputIOs) {
        if (!registeredInputIOs.isEmpty()) {
            addParameter("IOINPUT", registeredInputIOs);
        }
    }

    /**
     * Mirrors setRegisteredInputIOs for outputs under IOOUTPUT, e.g. an empty list adds no
     * parameter at all.
     */
    public void setRegisteredOutputIOs(List<String> registeredOutputIOs) {
        if (!registeredOutputIOs.isEmpty()) {
            addParameter("IOOUTPUT", registeredOutputIOs);
        }
    }
}
