/*
 * Finds the running Application through reflection, so callers need no Context, then reads the
 * named meta-data value through AppConfigUtil. The two public getters differ only in the key name.
 */
package com.nordaren.utils;

import android.content.Context;

/**
 * The two keys of the announcement server, from the app's configuration (the manifest meta-data
 * PW_CONFIG_NOTIFY_DEFAULT_KEY and PW_CONFIG_NOTIFY_SINGLE_KEY, read through AppConfigUtil).
 */
public class KeyUtil {

    public static String getDefaultKey() {
        return getKey("PW_CONFIG_NOTIFY_DEFAULT_KEY");
    }

    /** The key tried when the server refuses the default one. */
    public static String getSingleKey() {
        return getKey("PW_CONFIG_NOTIFY_SINGLE_KEY");
    }

    /** The configured value of the running application, or "" when it has none. */
    private static String getKey(String name) {
        try {
            // ActivityThread.currentApplication is a hidden framework method reached through
            // reflection. If the lookup fails, or it returns null and AppConfigUtil then yields
            // null, the result is "".
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            String key = AppConfigUtil.getConfigString(app, name);
            return key == null ? "" : key;
        } catch (Exception e) {
            return "";
        }
    }
}
