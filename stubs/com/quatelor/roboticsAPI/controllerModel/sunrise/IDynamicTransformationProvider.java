/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.ITransformationProvider;

/**
 * Provides the transformation of a target frame relative to its reference frame.
 */
public interface IDynamicTransformationProvider extends ITransformationProvider {

    String getIdentifier();

    AbstractFrame getTargetFrame();

    AbstractFrame getReferenceFrame();
}
