/*
 * Pulls one field out of JSON object text without throwing. Any parse failure becomes null or an
 * empty string.
 */
package com.nordaren.utils;

import org.json.JSONObject;

public class JsonUtil {
    /** The object under key, or null when json is not an object or has none there. */
    public static JSONObject getJSONObject(String json, String key) {
        try {
            return new JSONObject(json).optJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }

    /** The value under key as text, or "" when json is not an object or has none there. */
    public static String getString(String json, String key) {
        try {
            // optString also gives "" for a missing key, and turns a value that is not a string
            // into its text, so 5 becomes "5".
            return new JSONObject(json).optString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
