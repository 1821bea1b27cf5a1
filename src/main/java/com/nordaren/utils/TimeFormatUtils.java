/*
 * Formats times as text: epoch seconds through SimpleDateFormat, and android.text.format.Time
 * through its own strftime-style pattern.
 */
package com.nordaren.utils;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatUtils {
    /** A camera's wall-clock time in seconds as "MM/dd/yyyy HH:mm:ss", shown as given. */
    public static String formatTime(long seconds) {
        // A new formatter is made on each call, because SimpleDateFormat must not be shared
        // between threads.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        // Formatting in UTC stops the device's time zone from shifting the value, so 0 always
        // prints 01/01/1970 00:00:00.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000L));
    }

    public static String format(Time time) {
        return time.format("%Y-%m-%d %H:%M:%S");
    }
}
