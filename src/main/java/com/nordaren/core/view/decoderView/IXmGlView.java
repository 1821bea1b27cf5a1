package com.nordaren.core.view.decoderView;

/**
 * A surface the SDK's players draw decoded pictures and video into.
 */
public interface IXmGlView {
}
