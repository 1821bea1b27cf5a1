package com.nordaren.utils.log;

public class DebugLog {
    public static void debug(String tag, String msg) {
        XmLog.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        XmLog.info(tag, msg);
    }
}
