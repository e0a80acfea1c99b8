/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

public class SerializableDoubleArray {

    private final double[] _values;

    public SerializableDoubleArray(double[] values) {
        this._values = values.clone();
    }
}
