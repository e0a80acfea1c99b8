/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

public interface ISPRStateListener {

    void onSPRStateChanged(SPR spr, SPRState newState);
}
