/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.geometricModel.math;

public interface ITransformation {

    Vector getTranslation();

    Matrix getRotationMatrix();
}
