/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.geometricModel.math;

/**
 * A 3x3 matrix.
 */
public final class Matrix {

    private final double[] _rowFirst;

    private Matrix(double[] rowFirst) {
        this._rowFirst = rowFirst;
    }

    /**
     * @param values
     *            the nine values, row by row
     */
    public static Matrix ofRowFirst(double... values) {
        if (values.length != 9) {
            throw new IllegalArgumentException("A 3x3 matrix needs 9 values");
        }
        return new Matrix(values.clone());
    }

    public double get(int row, int column) {
        return _rowFirst[row * 3 + column];
    }
}
