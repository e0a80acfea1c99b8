/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * A synchronous request to a module of a running SPR.
 */
public class SSR {

    private final int _sprId;
    private final String _command;

    SSR(int sprId, String command) {
        this._sprId = sprId;
        this._command = command;
    }

    public int getSprId() {
        return _sprId;
    }

    public String getCommand() {
        return _command;
    }
}
