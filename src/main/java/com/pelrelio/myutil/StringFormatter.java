/*
 * Replaces every occurrence of the placeholder with the label the package manager loads for this
 * app.
 */
package com.pelrelio.myutil;

import android.content.Context;

/**
 * Fills the app's texts (the policy assets): "{app_name}" becomes the app's name.
 */
public class StringFormatter {
    public static String format(Context context, String text) {
        return text.replace("{app_name}", context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
