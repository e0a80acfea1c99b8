/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.geometricModel.math;

public final class Vector {

    private final double _x;
    private final double _y;
    private final double _z;

    private Vector(double x, double y, double z) {
        this._x = x;
        this._y = y;
        this._z = z;
    }

    public static Vector of(double x, double y, double z) {
        return new Vector(x, y, z);
    }

    public double getX() {
        return _x;
    }

    public double getY() {
        return _y;
    }

    public double getZ() {
        return _z;
    }
}
