/*
 * Set through IXmFilePlayCtrl.registerOnJpgDecodedListener; check the bitmap for null before
 * drawing it.
 */
package com.nordaren.core.sysInterface;

import android.graphics.Bitmap;

/**
 * Gets the picture IXmFilePlayCtrl.playJpg decoded (null when it could not be decoded), on the
 * main thread.
 */
public interface OnJpgDecodedListener {

    void onJpgDecoded(Bitmap bitmap);
}
