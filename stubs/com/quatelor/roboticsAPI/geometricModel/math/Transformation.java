/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.geometricModel.math;

/**
 * A translation and a rotation.
 */
public final class Transformation implements ITransformation {

    private final Vector _translation;
    private final Matrix _rotation;

    private Transformation(Vector translation, Matrix rotation) {
        this._translation = translation;
        this._rotation = rotation;
    }

    public static Transformation of(Vector translation, Matrix rotation) {
        return new Transformation(translation, rotation);
    }

    @Override
    public Vector getTranslation() {
        return _translation;
    }

    @Override
    public Matrix getRotationMatrix() {
        return _rotation;
    }
}
