/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

public final class SSRFactory {

    private SSRFactory() {
    }

    /**
     * The stand-in controller answers the request for the whole SPR, so the module's name is not kept.
     */
    public static SSR createCompoundRequest(int sprId, String moduleInstanceName, String command) {
        return new SSR(sprId, command);
    }
}
