package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Tencent Bugly crash reporting: it keeps the app id and the user id that crash
 * reports would carry, and logs them; nothing is sent anywhere.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";
    private static String appId;
    private static String userId;
    private static boolean debug;

    /**
     * Only stores the id and flag and logs them, unlike Bugly, which installs its crash handler
     * and uploads reports.
     */
    public static void initCrashReport(Context context, String id, boolean isDebug) {
        appId = id;
        debug = isDebug;
        Log.i(TAG, "init appId=" + appId + " debug=" + debug);
    }

    public static void setUserId(String id) {
        userId = id;
        Log.i(TAG, "appId=" + appId + " userId=" + userId);
    }
}
