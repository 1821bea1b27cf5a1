/*
 * Formats a millisecond timestamp in the device's default time zone. A fresh formatter per call
 * avoids sharing SimpleDateFormat across threads.
 */
package com.nordaren.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /** A wall-clock time in milliseconds as local date and time with milliseconds. */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }
}
