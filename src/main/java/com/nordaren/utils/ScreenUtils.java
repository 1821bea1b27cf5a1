/*
 * Copies the current display metrics' pixel width and height into a small mutable holder.
 */
package com.nordaren.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static class ScreenSize {
        public int width;
        public int height;
    }

    /** The display's size in pixels. */
    public static ScreenSize getScreenSize(Context context) {
        // The metrics are read fresh on each call, so width and height follow the current
        // orientation.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ScreenSize size = new ScreenSize();
        size.width = metrics.widthPixels;
        size.height = metrics.heightPixels;
        return size;
    }
}
