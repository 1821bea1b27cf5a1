/*
 * Holds one span's start and end times as public, mutable fields that the constructor stores as
 * given.
 */
package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

/**
 * One recording span drawn on the timeline.
 */
public class TimeSegment {
    public Time start, end;

    public TimeSegment(Time start, Time end) {
        this.start = start;
        this.end = end;
    }
}
