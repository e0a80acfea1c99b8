/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;

/**
 * Checks the Cartesian velocity of the commanded joint values in the operation mode T1.
 */
public class LBRCartVelValidator extends Module {

    public LBRCartVelValidator() {
        super("LBRCartVelValidator");
        addInPort("operationMode");
        addInPort("axisQCmd");
        addInPort("axisTauExtMsr");
    }

    public InPort getOperationMode() {
        return getInPort("operationMode");
    }

    public InPort getAxisQCmd() {
        return getInPort("axisQCmd");
    }
}
