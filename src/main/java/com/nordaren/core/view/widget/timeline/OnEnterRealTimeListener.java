/*
 * Before this fires, the view has already clamped the centre to now.
 */
package com.nordaren.core.view.widget.timeline;

/**
 * The centre was moved to now or past it, which means live view.
 */
public interface OnEnterRealTimeListener {
    void onEnterRealTime();
}
