/*
 * Formats millisecond times for display and decides whether an alarm's day lies beyond the
 * cameras' keeping window.
 */
package com.pelrelio.myutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    /**
     * Alarm pictures older than this many days are no longer kept by the cameras.
     */
    private static final int EXPIRE_DAYS = 5;

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Whether the day of beginTimeSec (a camera's wall-clock seconds, read as given) lies more than
     * five days before today in the phone's zone.
     */
    public static boolean isExpired(long beginTimeSec) throws ParseException {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String todayText = dayFormat.format(new Date());
        // Today's date is taken in the phone's zone before the switch to UTC. The alarm's day is
        // then formatted, and both dates are parsed in UTC, so the difference is a whole number of
        // days with no daylight-saving shift.
        dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long day = dayFormat.parse(dayFormat.format(new Date(beginTimeSec * 1000L))).getTime();
        long today = dayFormat.parse(todayText).getTime();
        // For example, an alarm six days before today gives 6 > 5 and is expired, while one
        // exactly five days back is kept.
        return Math.round((today - day) / (24.0 * 3600 * 1000)) > EXPIRE_DAYS;
    }
}
