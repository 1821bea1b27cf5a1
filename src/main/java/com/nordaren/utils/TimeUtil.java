/*
 * Supplies the upload cutoff straight from the system wall clock.
 */
package com.nordaren.utils;

public class TimeUtil {
    /** Logs that occurred before this time (now, in ms) are due for upload. */
    public static long getCutoffTime() {
        return System.currentTimeMillis();
    }
}
