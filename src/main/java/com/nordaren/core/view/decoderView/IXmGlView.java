package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;

/**
 * A surface the SDK's players draw decoded pictures and video into.
 */
public interface IXmGlView {

    /** Shows a decoded picture (null: it could not be decoded); called on the main thread. */
    void showPicture(Bitmap bitmap);
}
