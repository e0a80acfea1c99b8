package com.quatelor.connectivity.fastRobotInterface;

import com.quatelor.common.TimeStamp;

/**
 * Immutable snapshot. Quality and session state are kept as raw ints and decoded again on each
 * getter call.
 */
public final class FRIChannelInformation {

    private final int _quality;
    private final double _latency;
    private final double _jitter;
    private final int[] _timeStamp;
    private final int _friSessionState;

    public enum FRIConnectionQuality {
        POOR(0), FAIR(1), GOOD(2), EXCELLENT(3);

        private static final FRIConnectionQuality[] VALUES = values();
        private final int _id;

        private FRIConnectionQuality(int val) {
            this._id = val;
        }

        protected int getId() {
            return _id;
        }

        /**
         * Ids outside 0..3 fall back to POOR instead of throwing.
         */
        public static FRIConnectionQuality intToVal(int id) {
            for (FRIConnectionQuality q : VALUES) {
                if (id == q.getId())
                    return q;
            }
            return POOR;
        }
    };

    public enum FRISessionState {
        IDLE(0), MONITORING_WAIT(1), MONITORING_READY(2), COMMANDING_WAIT(3), COMMANDING_ACTIVE(4);

        private static final FRISessionState[] VALUES = values();
        private final int _id;

        private FRISessionState(int val) {
            this._id = val;
        }

        protected int getId() {
            return _id;
        }

        /**
         * Ids outside 0..4 fall back to IDLE, so an unknown state reads as idle.
         */
        public static FRISessionState intToVal(int id) {
            for (FRISessionState q : VALUES) {
                if (id == q.getId())
                    return q;
            }
            return IDLE;
        }
    };

    /**
     * The array is cloned so this snapshot does not change when the builder's array changes. A
     * null timeStamp would throw at clone, but the builder never passes null.
     */
    FRIChannelInformation(int quality, int friSessionState, double latency, double jitter, int[] timeStamp) {
        this._quality = quality;
        this._friSessionState = friSessionState;
        this._latency = latency;
        this._jitter = jitter;
        this._timeStamp = timeStamp.clone();
    }

    /**
     * Get current FRISessionState
     * 
     * @return FRISessionState
     */
    public FRISessionState getFRISessionState() {
        return FRISessionState.intToVal(_friSessionState);
    }

    /**
     * Returns the quality of the connection to the client application.
     * @return the quality of the connection to the client application.
     */
    public FRIConnectionQuality getQuality() {
        return FRIConnectionQuality.intToVal(_quality);
    }

    /**
     * Returns the current measured roundtrip time of the communication in ms.
     * @return the current measured roundtrip time of the communication in ms.
     */
    public double getLatency() {
        return _latency;
    }

    /**
     * Returns the variance of the measured roundtrip time of the communication in ms.
     * @return the variance of the measured roundtrip time of the communication in ms.
     */
    public double getJitter() {
        return _jitter;
    }

    /**
     * Returns the timestamp in milliseconds since Januar 1st, 1970, 00:00 GMT.
     * This special timestamp is based on the robot controller time, which should
     * be synchronised by using NTP.
     * @return the timestamp in milliseconds since Januar 1st, 1970, 00:00 GMT.
     */
    public long getTimeStampMillis() {
        // How the int array is turned into milliseconds is left to TimeStamp.
        return TimeStamp.toMillis(_timeStamp);
    }

}
