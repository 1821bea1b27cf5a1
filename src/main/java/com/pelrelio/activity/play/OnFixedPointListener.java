/*
 * One callback, fired when the timeline's fixed-point button is pressed.
 */
package com.pelrelio.activity.play;

/**
 * The timeline's fixed-point button, pressed by a user allowed to use it.
 */
public interface OnFixedPointListener {

    void onFixedPointClick();
}
