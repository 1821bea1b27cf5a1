/*
 * Lets a host place something over the earliest-starting visible recording; once it returns true,
 * the view never calls it again.
 */
package com.nordaren.core.view.widget.timeline;

import android.graphics.RectF;

/**
 * The leftmost visible recording was drawn at rect (view coordinates). Returning true ends the
 * calls; false asks again on the next draw.
 */
public interface OnFirstTimeRectDrawedListener {
    boolean onFirstTimeRectDrawed(RectF rect, TimeSegment segment);
}
