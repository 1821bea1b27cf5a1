/*
 * Fires once, posted after the first nonzero size and before any zone request.
 */
package com.nordaren.core.view.widget.timeline;

/**
 * The timeline has its size and its centre time (now).
 */
public interface OnInitTimeFinishListener {
    void onInitTimeFinish();
}
