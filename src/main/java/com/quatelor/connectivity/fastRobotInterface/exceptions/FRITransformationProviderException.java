/*
 * Unchecked exception for FRI transformation provider failures, such as requesting a
 * transformation while the provider is inactive.
 */
package com.quatelor.connectivity.fastRobotInterface.exceptions;

/**
 * Handle general exception from class
 * {@link com.quatelor.connectivity.fastRobotInterface.FRITransformationProvider}
 * 
 */
public class FRITransformationProviderException extends RuntimeException
{
    private static final long serialVersionUID = -7212706580783612790L;

    public FRITransformationProviderException(String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause so its stack trace is preserved.
     */
    public FRITransformationProviderException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
