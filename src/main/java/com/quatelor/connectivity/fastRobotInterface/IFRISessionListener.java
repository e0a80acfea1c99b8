package com.quatelor.connectivity.fastRobotInterface;

import com.quatelor.common.events.IEventListener;

/**
 * Both callbacks receive the current channel information, one for session state changes and one
 * for quality changes.
 */
public interface IFRISessionListener extends IEventListener
{
    /**
     * Called on each state change of the FRI session.
     * 
     * @param friChannelInformation
     */
    public void onFRISessionStateChanged(FRIChannelInformation friChannelInformation);

    /**
     * Called when the connection quality of the FRI session changes.
     * 
     * @param friChannelInformation
     */
    public void onFRIConnectionQualityChanged(FRIChannelInformation friChannelInformation);

}
