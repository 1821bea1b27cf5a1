/*
 * Reads values from the application's manifest meta-data bundle. getSpNameSuffix builds on
 * getConfigString and turns a missing identifier into an empty string, so callers never see null.
 */
package com.nordaren.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's configuration from the manifest's application meta-data.
 */
public class AppConfigUtil {
    /** The meta-data value under key, or null when there is none. */
    public static String getConfigString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The key is checked for a value before String.valueOf is called, because valueOf on a
            // null Object gives the text "null" rather than null.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            // Any failure, such as the package not being found, falls through to null, the same
            // result as a missing key.
            e.printStackTrace();
        }
        return null;
    }

    /** The SDK identifier (PW_CONFIG_SDK_IDENTIFIER_STRING), or "" when none is configured. */
    public static String getSpNameSuffix(Context context) {
        String id = getConfigString(context, "PW_CONFIG_SDK_IDENTIFIER_STRING");
        return id == null ? "" : id;
    }
}
