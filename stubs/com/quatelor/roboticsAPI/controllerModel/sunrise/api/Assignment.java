/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * Feeds an in-port from an out-port.
 */
public class Assignment {

    private final InPort _inPort;
    private final OutPort _outPort;

    public Assignment(InPort inPort, OutPort outPort) {
        this._inPort = inPort;
        this._outPort = outPort;
    }

    public InPort getInPort() {
        return _inPort;
    }

    public OutPort getOutPort() {
        return _outPort;
    }

    @Override
    public String toString() {
        return _outPort + " -> " + _inPort;
    }
}
