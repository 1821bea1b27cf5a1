package com.nordaren.utils.log;

public class LogUtil {
    public static void log(String tag, String msg) {
        XmLog.debug(tag, msg);
    }

    public static void print(String tag, String msg) {
        XmLog.debug(tag, msg);
    }

    public static void error(String tag, String msg) {
        XmLog.error(tag, msg);
    }
}
