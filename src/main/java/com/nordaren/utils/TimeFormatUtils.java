package com.nordaren.utils;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {
    /** A time in seconds as local "yyyy/MM/dd HH:mm:ss". */
    public static String formatTime(long seconds) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000L));
    }

    public static String format(Time time) {
        return time.format("%Y-%m-%d %H:%M:%S");
    }
}
