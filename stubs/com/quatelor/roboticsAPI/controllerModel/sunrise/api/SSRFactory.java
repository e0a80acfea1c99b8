/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

public final class SSRFactory {

    private SSRFactory() {
    }

    public static SSR createCompoundRequest(int sprId, String moduleInstanceName, String command) {
        return new SSR(sprId, moduleInstanceName, command);
    }
}
