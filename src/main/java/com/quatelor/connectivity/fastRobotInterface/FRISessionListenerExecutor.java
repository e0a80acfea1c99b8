/*
 * Delivers one session event to one listener when run. The constructor stores the listener, the
 * channel information and an event-type string, and run() compares that string to pick either the
 * quality-change or the state-change callback.
 */
package com.quatelor.connectivity.fastRobotInterface;

import com.quatelor.common.exceptions.ExecutorDeathException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal task to execute the registered listeners in a separate thread.
 */
class FRISessionListenerExecutor implements Runnable {
    /** Logger object. */
    private static final Logger LOG = LoggerFactory.getLogger(FRISessionListenerExecutor.class);

    private IFRISessionListener _listener;

    private FRIChannelInformation _friChannelInformation;

    private String _eventType;

    FRISessionListenerExecutor(final IFRISessionListener listener, final FRIChannelInformation channelInfo,
            final String eventType) {
        _listener = listener;
        _friChannelInformation = channelInfo;
        _eventType = eventType;
    }

    @Override
    public void run() {
        String qualityEvent = "FRIQualityChangeEvent";
        String stateEvent = "FRIStateChangeEvent";

        try {
            // Constants are on the left, so a null or unknown event type calls no callback and
            // returns quietly.
            if (qualityEvent.equals(_eventType)) {
                _listener.onFRIConnectionQualityChanged(_friChannelInformation);
            }
            else if (stateEvent.equals(_eventType)) {
                _listener.onFRISessionStateChanged(_friChannelInformation);
            }
        } catch (final RuntimeException ex) {
            // The exception is logged with its event type, then rethrown so the running thread
            // still fails.
            LOG.warn("Exception calling listener " + _eventType, ex);
            throw ex;
        } catch (final ThreadDeath ex) {
            // ThreadDeath is an Error, not a RuntimeException, so it needs its own catch; it is
            // wrapped with the event type.
            throw new ExecutorDeathException("Long running handler thread for '" + _eventType + "' was stopped forcefully.", ex);
        }
    }

}
