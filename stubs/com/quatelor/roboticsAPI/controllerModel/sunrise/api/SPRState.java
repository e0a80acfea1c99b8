/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

public enum SPRState {
    Created, Active, CommandFinished, Invalid;

    public boolean isEqualOrAfter(SPRState other) {
        return compareTo(other) >= 0;
    }
}
