/*
 * Converts density-independent pixels to raw pixels with the given context's display metrics. On a
 * density of 2.0, 8 dp gives 16 px.
 */
package com.nordaren.utils;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {
    /** dp to pixels for this context's display. */
    public static float toPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
