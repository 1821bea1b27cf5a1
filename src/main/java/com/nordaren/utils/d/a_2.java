package com.nordaren.utils.d;

import com.nordaren.utils.log.XmLog;

/**
 * Debug logger under a short name: b() logs, a() names the calling thread.
 */
public class a_2 {
    public static void b(String tag, String msg) {
        XmLog.debug(tag, msg);
    }

    public static String a() {
        return " [" + Thread.currentThread().getName() + "]";
    }
}
