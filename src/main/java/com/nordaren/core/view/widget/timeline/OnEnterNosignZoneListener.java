/*
 * Answering with setTimeSegments for start to end makes the view settle the centre once that range
 * arrives.
 */
package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

/**
 * The centre stopped in a zone whose recordings are not loaded yet; start to end is that zone.
 */
public interface OnEnterNosignZoneListener {
    void onEnterNosignZone(Time start, Time end);
}
