package com.nordaren.core.view.decoderView;

/**
 * A view that the SDK's decoder renders into.
 */
public interface IXmGlView {
}
