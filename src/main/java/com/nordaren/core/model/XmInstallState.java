/*
 * Immutable holder of one int; the constructor stores the angle as given.
 */
package com.nordaren.core.model;

/**
 * How the camera is mounted, as the angle of its picture: 0, 90, 180 or 270.
 */
public class XmInstallState {

    private int mAngle;

    public XmInstallState(int angle) {
        this.mAngle = angle;
    }

    public int getmAngle() {
        return mAngle;
    }
}
