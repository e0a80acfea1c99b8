/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

public class SerializableDouble2DArray {

    private final double[][] _values;

    public SerializableDouble2DArray(int rows, int columns) {
        this._values = new double[rows][columns];
    }

    public double get(int row, int column) {
        return _values[row][column];
    }

    public void set(int row, int column, double value) {
        _values[row][column] = value;
    }

    /**
     * Copies the values of an array of the same size into this one.
     */
    public void copyFrom(SerializableDouble2DArray source) {
        for (int row = 0; row < _values.length; row++) {
            System.arraycopy(source._values[row], 0, _values[row], 0, _values[row].length);
        }
    }
}
