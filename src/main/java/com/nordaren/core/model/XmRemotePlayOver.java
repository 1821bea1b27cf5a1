/*
 * Immutable event payload for OnPlaybackCompleteListener that carries only the camera id.
 */
package com.nordaren.core.model;

/**
 * Sent when a camera's recording played through to its end.
 */
public class XmRemotePlayOver {

    private int mCameraId;

    public XmRemotePlayOver(int cameraId) {
        this.mCameraId = cameraId;
    }

    public int getmCameraId() {
        return mCameraId;
    }
}
