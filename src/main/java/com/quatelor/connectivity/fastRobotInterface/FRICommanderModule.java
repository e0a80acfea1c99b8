/*
 * Declares a module named FRICommander with seven ports, four outgoing and three incoming, all
 * created in the constructor and exposed through getters so other code can wire them. It also
 * listens for compound events. When string parameter 1 reads UNNECESSARY_COMMANDDATA, it logs a
 * warning that names the command mode the client used and the modes whose data flags were set. Any
 * other event is ignored.
 */
package com.quatelor.connectivity.fastRobotInterface;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ICompoundEventListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal use only!
 * 
 * CommandingModule class of type robotics API module
 * 
 */

final class FRICommanderModule extends Module implements ICompoundEventListener {

    private OutPort _axisQCmdOutPort;
    private InPort _axisQCmdInPort;
    private OutPort _wrenchOutPort;
    private OutPort _torqueOutPort;
    private InPort _stopMotionRequest;
    private InPort _ipoStoppedIn;
    private OutPort _ipoStoppedOut;

    private static final Logger LOGGER = LoggerFactory.getLogger(FRICommanderModule.class);

    /**
     * Constructs a FRICommanderModule
     */
    FRICommanderModule() {
        super("FRICommander");
        // Port names are the strings the module is known by. getAxisQCmdT1m returns the port
        // registered as axisQCmdIPO, not one named after the getter.
        this._axisQCmdOutPort = this.addOutPort("axisQCmd");
        this._axisQCmdInPort = this.addInPort("axisQCmdIPO");
        this._stopMotionRequest = this.addInPort("stopMotionRequest");
        this._ipoStoppedIn = this.addInPort("ipoStoppedIn");
        this._ipoStoppedOut = this.addOutPort("ipoStoppedOut");
        this._wrenchOutPort = this.addOutPort("wrenchFeedForw");
        this._torqueOutPort = this.addOutPort("axisTauCtrlCmd");

    }

    public InPort getAxisQCmdT1m() {
        return _axisQCmdInPort;
    }

    public InPort getStopMotionRequestInPort() {
        return _stopMotionRequest;
    }

    public InPort getOverlayedMotionStoppedInPort() {
        return _ipoStoppedIn;
    }

    public OutPort getIpoStoppedOutPort() {
        return _ipoStoppedOut;
    }

    public OutPort getAxisQCmdOutPort() {
        return _axisQCmdOutPort;
    }

    public OutPort getWrenchOutPort() {
        return _wrenchOutPort;
    }

    public OutPort getAxisTauCtrlCmd() {
        return _torqueOutPort;
    }

    @Override
    public void onCompoundEvent(SPR spr, Message msg) {
        final String event = msg.getParamString(1);
        // This message is sent if the client set unnecessary
        // command data for the selected client command mode
        if ("UNNECESSARY_COMMANDDATA".equals(event)) {
            // UsedClientCmdMode is converted through ClientCommandMode.intToVal, so an unknown id
            // appears as NO_COMMAND_MODE in the log.
            final int clientCommandMode = msg.getParamInt("UsedClientCmdMode");
            final int[] unnecessaryData = msg.getParamIntArray("UnnecessaryData");
            LOGGER.warn("FRIClient send unnescessary command data \"" + getUnnecessaryData(unnecessaryData)
                    + "\" for client command mode \"" + ClientCommandMode.intToVal(clientCommandMode) + "\"");
        }
    }

    private String getUnnecessaryData(int[] unnecessaryData) {
        final StringBuilder sb = new StringBuilder();
        // Each array position is read as a command mode id, and only entries equal to 1 are named,
        // e.g. {0,1,0,1} yields "POSITION TORQUE " with a trailing space.
        for (int i = 0; i < unnecessaryData.length; i++) {
            if (unnecessaryData[i] == 1) {
                sb.append(ClientCommandMode.intToVal(i));
                sb.append(" ");
            }
        }
        return sb.toString();
    }
}
