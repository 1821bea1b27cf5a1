/*
 * System helpers that open this app's details page in system settings, check the device
 * manufacturer, and compare the installed version name with a minimum.
 */
package com.nordaren.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class SystemUtil {
    public static void openAppSettings(Activity activity) {
        // The package URI tells the settings screen which app's details page to open.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static boolean isMiui() {
        // The manufacturer name is compared without regard to case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether the installed version name is below minVersion, comparing dot-separated numbers. */
    public static boolean isAppVersionLower(Context context, String minVersion) {
        String current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // When the version cannot be read, the app is treated as not lower.
            return false;
        }
        if (current == null) {
            return false;
        }
        String[] cur = current.split("\\.");
        String[] min = minVersion.split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0". The first part that differs decides:
        // "1.10" against "1.9" compares 10 with 9, so it is not lower.
        for (int i = 0; i < Math.max(cur.length, min.length); i++) {
            int c = i < cur.length ? number(cur[i]) : 0;
            int m = i < min.length ? number(min[i]) : 0;
            if (c != m) {
                return c < m;
            }
        }
        return false;
    }

    private static int number(String part) {
        try {
            // Non-digits are removed first, so "3-beta" reads as 3. A part with no digits, or one
            // too long for an int, reads as 0.
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (Exception e) {
            return 0;
        }
    }
}
