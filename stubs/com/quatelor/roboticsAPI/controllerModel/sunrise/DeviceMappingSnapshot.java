/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

/**
 * What the controller knows of the device's previous motion when it maps the next one.
 */
public class DeviceMappingSnapshot {

    private final boolean _reset;
    private final boolean _lastMotionSync;
    private final boolean _lastMotionHadOverlay;

    public DeviceMappingSnapshot(boolean reset, boolean lastMotionSync, boolean lastMotionHadOverlay) {
        this._reset = reset;
        this._lastMotionSync = lastMotionSync;
        this._lastMotionHadOverlay = lastMotionHadOverlay;
    }

    public boolean isReset() {
        return _reset;
    }

    public boolean wasLastMotionSync() {
        return _lastMotionSync;
    }

    public boolean hasLastMotionAnOverlay() {
        return _lastMotionHadOverlay;
    }
}
