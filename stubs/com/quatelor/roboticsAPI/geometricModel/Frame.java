/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.geometricModel.math.Matrix;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

/**
 * Host side: a frame whose own provider places it on its parent (identity transformation).
 */
public class Frame extends AbstractFrame {

    private final String _name;

    public Frame(String name, AbstractFrame parent) {
        super(parent, () -> Transformation.of(Vector.of(0, 0, 0), Matrix.ofRowFirst(1, 0, 0, 0, 1, 0, 0, 0, 1)));
        this._name = name;
    }

    @Override
    public String toString() {
        return _name;
    }
}
