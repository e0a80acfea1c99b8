/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

/**
 * Provides the transformation of a frame relative to its parent.
 */
public interface ITransformationProvider {

    ITransformation getTransformation();
}
