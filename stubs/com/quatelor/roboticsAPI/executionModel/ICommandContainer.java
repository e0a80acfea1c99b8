/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.executionModel;

public interface ICommandContainer {

    void cancel();
}
