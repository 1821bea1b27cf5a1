/*
 * A single-method decoder that receives the loader's params array unchanged as varargs.
 */
package com.pelrelio.myutil.image;

import android.graphics.Bitmap;

/**
 * Makes a bitmap from the parameters given to ImageLoader.loadWithDecoder; null when it can't.
 */
public interface BitmapDecoder {
    Bitmap decode(Object... param);
}
