/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * The controller's global data of an SPR: safety stop request and operation mode.
 */
public class GlobalDataServiceModule extends Module {

    private final OutPort _safetyStopRequest;
    private final OutPort _operationMode;

    GlobalDataServiceModule() {
        super("GlobalDataService");
        this._safetyStopRequest = addOutPort("safetyStopRequest");
        this._operationMode = addOutPort("operationMode");
    }

    public OutPort getSafetyStopRequest() {
        return _safetyStopRequest;
    }

    public OutPort getOperationMode() {
        return _operationMode;
    }
}
