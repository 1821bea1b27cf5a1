/*
 * A thin wrapper over android.util.Log in which only debug output can be switched off; info and
 * error always log. String.valueOf turns a null message into "null".
 */
package com.nordaren.utils.log;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public class XmLog {
    /**
     * Debug output is on until setDebugMode(false) is called.
     */
    private static boolean debugMode = true;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void debug(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
