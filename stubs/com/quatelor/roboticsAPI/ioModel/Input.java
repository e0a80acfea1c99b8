/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.ioModel;

/**
 * Host side: a digital input.
 */
public class Input extends AbstractIO {

    public Input(String ioGroupName, String ioName) {
        super(ioGroupName, ioName);
    }
}
