/* Stand-in for the controller API (stubs/): a small working replacement of the exception. */
package com.quatelor.common.exceptions;

public class ExecutorDeathException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ExecutorDeathException(String message, Throwable cause) {
        super(message, cause);
    }
}
