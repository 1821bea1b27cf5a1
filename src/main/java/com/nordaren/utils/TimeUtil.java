package com.nordaren.utils;

public class TimeUtil {
    /** A time in seconds, formatted as TimeFormatUtils.formatTime does. */
    public static String formatTime(long seconds) {
        return TimeFormatUtils.formatTime(seconds);
    }

    /** Logs that occurred before this time (now, in ms) are due for upload. */
    public static long getCutoffTime() {
        return System.currentTimeMillis();
    }
}
