package com.quatelor.connectivity.fastRobotInterface;

/**
 * The corresponding observer to the FRI Session.
 * Notifies about errors during the FRI connection.
 *
 */
interface IFRISessionErrorListener
{
    /*
     * This function is called by a connection error.
     */
    public void onFRISessionErrorOccurred();
}
