/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.motionModel;

/**
 * Something that overlays a motion; it is put into the motion's parameters.
 */
public interface IMotionOverlay {
}
