/*
 * Marks the start and end of a drag; onCtrlEnd comes before the enter listener for where the drag
 * stopped.
 */
package com.nordaren.core.view.widget.timeline;

/**
 * A drag of the timeline by the user starts and ends.
 */
public interface OnCtrlLifeListener {
    void onCtrlStart();

    void onCtrlEnd();
}
