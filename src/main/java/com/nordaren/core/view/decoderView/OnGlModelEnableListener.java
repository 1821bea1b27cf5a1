/*
 * One callback; enable false means the display models are not offered.
 */
package com.nordaren.core.view.decoderView;

/**
 * Tells whether the picture shown offers the GL display models (setDisplayModel).
 */
public interface OnGlModelEnableListener {
    void onGlModelEnable(boolean enable);
}
