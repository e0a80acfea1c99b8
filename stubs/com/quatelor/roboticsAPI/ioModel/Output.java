/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.ioModel;

public class Output extends AbstractIO {

    public Output(String ioGroupName, String ioName) {
        super(ioGroupName, ioName);
    }
}
