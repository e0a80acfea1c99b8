/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import java.util.Collection;

/**
 * The controller's motion mapping hands each overlay of a motion to the mapper of its type.
 */
public abstract class AbstractMotionOverlayMapper {

    public abstract Collection<Class<?>> getMappingTypes();

    protected abstract void mapMotionOverlay(SunriseMappingToken info, int instance);

    /**
     * Host side: maps one overlay into the motion's SPR.
     */
    public void map(SunriseMappingToken info, int instance) {
        mapMotionOverlay(info, instance);
    }
}
