/* Stand-in for the controller API (stubs/): a small working replacement of the exception. */
package com.quatelor.common.exceptions;

public class NotSupportedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotSupportedException(String message) {
        super(message);
    }
}
