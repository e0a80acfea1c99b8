/* Stand-in for the controller API (stubs/): a small working replacement of the time stamp helper. */
package com.quatelor.common;

/**
 * Converts the controller's time stamps.
 */
public final class TimeStamp {

    private TimeStamp() {
    }

    /**
     * @param timeStamp
     *            [0] seconds and [1] nanoseconds since 1970; a missing element counts as 0
     * @return the milliseconds since 1970
     */
    public static long toMillis(int[] timeStamp) {
        final long seconds = timeStamp.length > 0 ? timeStamp[0] : 0;
        final long nanos = timeStamp.length > 1 ? timeStamp[1] : 0;
        return seconds * 1000L + nanos / 1000000L;
    }
}
