/* Stand-in for the controller API (stubs/): a small working replacement of the unchecked interruption. */
package com.quatelor.common;

public class ThreadInterruptedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ThreadInterruptedException(InterruptedException cause) {
        super(cause);
    }

    /**
     * Sets the interrupt flag of the current thread again and throws the unchecked exception.
     */
    public static void interruptAndThrow(InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new ThreadInterruptedException(e);
    }
}
