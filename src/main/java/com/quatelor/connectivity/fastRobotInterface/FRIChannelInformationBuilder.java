package com.quatelor.connectivity.fastRobotInterface;

import com.quatelor.common.TimeStamp;

import java.util.Arrays;

/**
 * Mutable holder that is refreshed on each update. buildFRIChannelInformation copies its current
 * values into an immutable FRIChannelInformation.
 */
final class FRIChannelInformationBuilder {

    private int _quality;
    private double _latency;
    private double _jitter;
    private int[] _timeStamp;
    private int _friSessionState;

    /**
     * Creates a new channel information builder
     * 
     */
    public FRIChannelInformationBuilder() {
        // Starts with quality POOR, state IDLE and a two-element timestamp.
        this(FRIChannelInformation.FRIConnectionQuality.POOR.getId(),
                FRIChannelInformation.FRISessionState.IDLE.getId(), 0, 0, new int[2]);
    }

    private FRIChannelInformationBuilder(int quality, int friSessionState, double latency, double jitter,
            int[] timeStamp) {
        this._quality = quality;
        this._friSessionState = friSessionState;
        this._latency = latency;
        this._jitter = jitter;
        this._timeStamp = timeStamp.clone();
    }

    /**
     * Overwrites every field in one call. The ints are stored raw and only decoded by the getters,
     * so unknown codes are kept as they are.
     */
    void updateFRIChannelInformation(int quality, int friSessionState, double latency, double jitter, int[] timeStamp) {
        setQuality(quality);
        setFRISessionState(friSessionState);
        setLatency(latency);
        setJitter(jitter);
        setTimeStamp(timeStamp);
    }

    /**
     * Get current FRISessionState
     * 
     * @return FRISessionState
     */
    FRIChannelInformation.FRISessionState getFRISessionState() {
        return FRIChannelInformation.FRISessionState.intToVal(_friSessionState);
    }

    /**
     * Returns a complete FRIChannelInformation-object with the current values.
     * 
     * @return a complete FRIChannelInformation-object.
     */
    FRIChannelInformation buildFRIChannelInformation() {
        return new FRIChannelInformation(_quality, _friSessionState, _latency, _jitter, _timeStamp);
    }

    private void setFRISessionState(int friSessionState) {
        this._friSessionState = friSessionState;
    }

    /**
     * Returns the quality of the connection to the client application.
     * 
     * @return the quality of the connection to the client application.
     */
    FRIChannelInformation.FRIConnectionQuality getQuality() {
        return FRIChannelInformation.FRIConnectionQuality.intToVal(_quality);
    }

    /**
     * Returns the current measured roundtrip time of the communication in ms.
     * 
     * @return the current measured roundtrip time of the communication in ms.
     */
    double getLatency() {
        return _latency;
    }

    /**
     * Returns the variance of the measured roundtrip time of the communication
     * in ms.
     * 
     * @return the variance of the measured roundtrip time of the communication
     *         in ms.
     */
    double getJitter() {
        return _jitter;
    }

    /**
     * Returns the timestamp in milliseconds since Januar 1st, 1970, 00:00 GMT.
     * This special timestamp is based on the robot controller time, which
     * should be synchronised by using NTP.
     * 
     * @return the timestamp in milliseconds since Januar 1st, 1970, 00:00 GMT.
     */
    long getTimeStampMillis() {
        return TimeStamp.toMillis(_timeStamp);
    }

    private void setQuality(int quality) {
        this._quality = quality;
    }

    private void setLatency(double latency) {
        this._latency = latency;
    }

    private void setJitter(double jitter) {
        this._jitter = jitter;
    }

    /**
     * A null timestamp becomes an empty array, so later clone calls in build do not fail.
     * Otherwise the array is copied, so the caller may reuse its buffer.
     */
    private void setTimeStamp(int[] timeStamp) {
        if (timeStamp == null) {
            this._timeStamp = new int[] {};
        }
        else {
            this._timeStamp = Arrays.copyOf(timeStamp, timeStamp.length);
        }
    }

}
