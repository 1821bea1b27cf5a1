package com.nordaren.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.core.config.AppConfig;
import com.nordaren.core.model.XmAppType;

import java.util.Locale;

/**
 * Key utility class
 *
 * <p>Usage Example:</p>
 * <pre>
 * String key = CacheKeyUtils.normalizeKey("user@camera123");
 * String strippedKey = CacheKeyUtils.stripPrefix("#prefix#user@camera123");
 * int langIndex = CacheKeyUtils.getLanguageIndex(context);
 * </pre>
 */
public class CacheKeyUtils {

    /**
     * Get language index
     *
     * <p>Get current language index based on device locale</p>
     *
     * @param ctx Android Context for accessing configuration resources
     * @return Language index (0=Chinese, 1=English, 2=Japanese, 3=Portuguese)
     */
    public static int getLanguageIndex(Context ctx) {
        // The value comes from the configuration locale and only its language code is compared, so
        // country variants such as zh-TW still map to 0.
        Locale currentLocale = ctx.getResources().getConfiguration().locale;
        if (currentLocale.getLanguage().equals("zh")) {
            return 0;
        } else if (currentLocale.getLanguage().equals("en")) {
            return 1;
        } else if (currentLocale.getLanguage().equals("ja")) {
            return 2;
        } else if (currentLocale.getLanguage().equals("pt")) {
            return 3;
        }
        // Any language not listed returns 1, the same index as English.
        return 1;
    }

    /**
     * Normalize key
     *
     * <p>Generate normalized key based on app type and prefix</p>
     * <ul>
     *   <li>PELRELIO / PELRELIO_COMPAT / IPC360 / IPC360_COMPAT: Convert to lowercase and remove leading/trailing whitespace</li>
     *   <li>Other app types: Prepend "#prefix#" to the lowercased, trimmed key unless it already starts with it or the prefix is empty</li>
     * </ul>
     *
     * @param key Original key
     * @return Normalized key
     */
    public static String normalizeKey(String key) {
        // The key must be non-null. For these four app types the key is only lowercased and
        // trimmed, and no prefix is ever added.
        if (AppConfig.appType == XmAppType.PELRELIO.value
                || AppConfig.appType == XmAppType.PELRELIO_COMPAT.value
                || AppConfig.appType == XmAppType.IPC360.value
                || AppConfig.appType == XmAppType.IPC360_COMPAT.value) {
            key = key.toLowerCase().trim();
        } else if (!key.startsWith("#" + AppConfig.prefix + "#") && !TextUtils.isEmpty(AppConfig.prefix)) {
            StringBuilder sb = new StringBuilder();
            sb.append("#").append(AppConfig.prefix).append("#");
            key = sb.append(key.toLowerCase().trim()).toString();
        }
        return key;
    }

    /**
     * Strip prefix from key to get original key
     *
     * <p>Remove prefix part from normalized key to restore original key</p>
     *
     * @param key Key that may contain prefix
     * @return Key with prefix removed
     */
    public static String stripPrefix(String key) {
        // A null or empty key is returned as given. Only an exact leading "#prefix#" is removed,
        // so "#ab#user" becomes "user". The lowercasing done by normalizeKey is not undone.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(AppConfig.prefix)) {
            String prefix = "#" + AppConfig.prefix + "#";
            if (key.startsWith(prefix)) {
                key = key.substring(prefix.length(), key.length());
            }
        }
        return key;
    }
}
