package com.nordaren.utils.log;

public class XmLogger {
    public static void log(String tag, String msg) {
        XmLog.debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        XmLog.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        XmLog.info(tag, msg);
    }

    public static void error(String tag, String msg) {
        XmLog.error(tag, msg);
    }
}
