/*
 * Answers two questions through system services: whether the current process has a given name, and
 * whether the app may post notifications.
 */
package com.nordaren.utils;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class AppUtils {
    /** Whether this code runs in the process of that name. */
    public static boolean isInProcess(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return false;
        }
        // The current process is found by pid among the running app processes. A null processName
        // never matches, and a pid missing from the list gives false.
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName != null && info.processName.equals(processName);
            }
        }
        return false;
    }

    /** Whether the user lets the app post notifications. */
    public static boolean shouldShowNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // areNotificationsEnabled exists only from API 24, so on older devices the answer is true
        // whenever the manager is present. A missing service gives false.
        return manager != null && (Build.VERSION.SDK_INT < 24 || manager.areNotificationsEnabled());
    }
}
