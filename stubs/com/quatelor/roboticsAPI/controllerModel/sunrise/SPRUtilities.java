/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Assignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;

public final class SPRUtilities {

    private SPRUtilities() {
    }

    /**
     * @return the assignment that feeds the in-port, or null
     */
    public static Assignment findAssignment(SPR spr, InPort inPort) {
        for (Assignment assignment : spr.getAssignments()) {
            if (assignment.getInPort() == inPort) {
                return assignment;
            }
        }
        return null;
    }
}
