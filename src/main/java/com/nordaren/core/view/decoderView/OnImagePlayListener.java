/*
 * A single result callback; check success before treating the picture as on screen.
 */
package com.nordaren.core.view.decoderView;

/**
 * Tells whether a picture handed to the view was shown.
 */
public interface OnImagePlayListener {
    void onImagePlayed(boolean success);
}
