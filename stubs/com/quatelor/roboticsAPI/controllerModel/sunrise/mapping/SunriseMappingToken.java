/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.common.params.ParameterSet;
import com.quatelor.roboticsAPI.controllerModel.sunrise.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.deviceModel.Device;

/**
 * What the controller hands a mapper: the motion's container, the overlay to map, the motion's SPR and device.
 */
public class SunriseMappingToken {

    private final Object _container;
    private final Object _objectToMap;
    private final SPR _currentSPR;
    private final Device _currentDevice;
    private final DeviceMappingSnapshot _snapshot;

    public SunriseMappingToken(Object container, Object objectToMap, SPR currentSPR, Device currentDevice,
            DeviceMappingSnapshot snapshot) {
        this._container = container;
        this._objectToMap = objectToMap;
        this._currentSPR = currentSPR;
        this._currentDevice = currentDevice;
        this._snapshot = snapshot;
    }

    public Object getContainer() {
        return _container;
    }

    public Object getObjectToMap() {
        return _objectToMap;
    }

    public SPR getCurrentSPR() {
        return _currentSPR;
    }

    public Device getCurrentDevice() {
        return _currentDevice;
    }

    public DeviceMappingSnapshot getDeviceMappingSnapshot() {
        return _snapshot;
    }

    /**
     * @return the motion's parameters; the stand-in has no others to combine them with
     */
    public ParameterSet getCombinedParameters(ParameterSet motionParameters) {
        return motionParameters;
    }
}
