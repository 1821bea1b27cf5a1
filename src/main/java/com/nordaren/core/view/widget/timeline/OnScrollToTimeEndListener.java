/*
 * After a drag, time includes any clamp to now made by the enter step.
 */
package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

/**
 * The centre came to rest at time, after a drag or a seek.
 */
public interface OnScrollToTimeEndListener {
    void onScrollToTimeEnd(Time time);
}
