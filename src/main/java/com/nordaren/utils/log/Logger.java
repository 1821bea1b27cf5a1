package com.nordaren.utils.log;

public class Logger {
    public static void log(String tag, String msg) {
        XmLog.debug(tag, msg);
    }
}
