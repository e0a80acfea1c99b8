/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.params;

/**
 * Its class is the key of a motion's list of overlays.
 */
public final class MotionOverlayParameter {

    private MotionOverlayParameter() {
    }
}
