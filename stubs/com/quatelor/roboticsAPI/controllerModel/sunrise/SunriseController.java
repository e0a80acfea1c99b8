/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The robot controller: runs SPRs and answers synchronous requests to them.
 */
public class SunriseController extends AbstractSunriseController {

    private static final String[] CHANNEL_INFO = { "Quality", "Latency", "Jitter", "osTimeStamp", "FRIState" };

    /** The channel information before any event. */
    private static final Message NO_EVENT = new Message().add("Quality", 0).add("Latency", 0.0)
            .add("Jitter", 0.0).add("osTimeStamp", new int[] { 0, 0 }).add("FRIState", 0);

    private final List<SPR> _executedSPRs = new CopyOnWriteArrayList<SPR>();
    private int _acknowledgedErrors;

    /**
     * Starts the SPR: it becomes Active; cancelling its container makes it CommandFinished.
     */
    public ICommandContainer executeSPR(final SPR spr) {
        _executedSPRs.add(spr);
        spr.getRuntime().setState(SPRState.Active);
        return () -> spr.getRuntime().setState(SPRState.CommandFinished);
    }

    /**
     * Answers "GetFRIChannelInfo" with the channel information of the SPR's latest compound event.
     */
    public Message sendSynchronousSSR(SSR ssr) {
        if (!"GetFRIChannelInfo".equals(ssr.getCommand())) {
            throw new IllegalArgumentException("Unknown request " + ssr.getCommand());
        }
        for (SPR spr : _executedSPRs) {
            if (spr.getRuntime().getId() == ssr.getSprId()) {
                final Message event = spr.getRuntime().getLatestEvent();
                final Message answer = new Message();
                for (String name : CHANNEL_INFO) {
                    answer.add(name, (event == null ? NO_EVENT : event).getParam(name));
                }
                return answer;
            }
        }
        throw new IllegalArgumentException("No SPR with id " + ssr.getSprId());
    }

    public synchronized void acknowledgeError() {
        _acknowledgedErrors++;
    }

    /**
     * Host side: the SPRs executed so far.
     */
    public List<SPR> getExecutedSPRs() {
        return _executedSPRs;
    }

    /**
     * Host side: how often an error was acknowledged.
     */
    public synchronized int getAcknowledgedErrorCount() {
        return _acknowledgedErrors;
    }
}
