/*
 * time is a new Time built from the centre and is not shared with the view.
 */
package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

/**
 * The centre stopped on a loaded time that no recording covers.
 */
public interface OnEnterNoFilePointListener {
    void onEnterNoFilePoint(Time time);
}
