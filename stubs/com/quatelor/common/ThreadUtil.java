/* Stand-in for the controller API (stubs/): a small working replacement of the thread helpers. */
package com.quatelor.common;

public final class ThreadUtil {

    private ThreadUtil() {
    }

    public static void milliSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            ThreadInterruptedException.interruptAndThrow(e);
        }
    }
}
