/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.ioModel;

/**
 * A digital IO signal of an IO group.
 */
public abstract class AbstractIO {

    private final String _ioGroupName;
    private final String _ioName;

    protected AbstractIO(String ioGroupName, String ioName) {
        this._ioGroupName = ioGroupName;
        this._ioName = ioName;
    }

    public String getIOGroupName() {
        return _ioGroupName;
    }

    public String getIOName() {
        return _ioName;
    }
}
