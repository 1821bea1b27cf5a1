/*
 * done runs from 0 to 99, since the centre is never exactly at a segment's end.
 */
package com.nordaren.core.view.widget.timeline;

/**
 * The centre stopped inside a recording, done percent of the way through it.
 */
public interface OnEnterPlaybackListener {
    void onEnterPlayback(TimeSegment segment, int done);
}
