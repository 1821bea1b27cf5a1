/*
 * with gives a loader bound to one context. Each load call makes a fresh Request that records one
 * source, and the fluent setters return that same Request. into then decodes and sets the image on
 * the calling thread, with no background work.
 */
package com.pelrelio.myutil.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * A small image loader: a file, a resource (a drawable or a color) or what a decoder makes goes
 * into an ImageView. The placeholder shows until the image is set, and the fallback replaces it
 * when the file or decoder gives nothing. Images are set at once, so there is no fade.
 */
public class ImageLoader {
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public Request loadFile(File file) {
        Request request = new Request(context);
        request.file = file;
        return request;
    }

    public Request loadResource(int resId) {
        Request request = new Request(context);
        request.resId = resId;
        return request;
    }

    /**
     * The decoder gets the parameters as they are given (the first is the path).
     */
    public Request loadWithDecoder(WeakReference<BitmapDecoder> decoder, Object... params) {
        Request request = new Request(context);
        request.decoder = decoder;
        request.params = params;
        return request;
    }

    public static class Request {
        private final Context context;
        private File file;
        private int resId;
        /**
         * Held weakly, so if the decoder is collected before into runs, no bitmap is made and the
         * fallback shows.
         */
        private WeakReference<BitmapDecoder> decoder;
        private Object[] params;
        private int placeholderId;
        private Drawable fallback;
        private boolean centerCrop;

        private Request(Context context) {
            this.context = context;
        }

        public Request placeholder(int resId) {
            placeholderId = resId;
            return this;
        }

        /**
         * Returns the request unchanged, since there is no animation to switch off.
         */
        public Request noFade() {
            return this;
        }

        public Request fallback(Drawable drawable) {
            fallback = drawable;
            return this;
        }

        public Request centerCrop() {
            centerCrop = true;
            return this;
        }

        public Request into(ImageView view) {
            if (centerCrop) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // The placeholder is set first, so it stays in place when decoding below returns
            // nothing and no fallback is given.
            if (placeholderId != 0) {
                view.setImageDrawable(context.getResources().getDrawable(placeholderId));
            }
            // A resource takes priority over the file and decoder paths and replaces the
            // placeholder. The fallback is never used for it.
            if (resId != 0) {
                view.setImageDrawable(context.getResources().getDrawable(resId));
                return this;
            }
            Bitmap bitmap = decode();
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else if (fallback != null) {
                view.setImageDrawable(fallback);
            }
            return this;
        }

        private Bitmap decode() {
            if (file != null) {
                // A missing file gives null without trying the decoder. decodeFile also gives null
                // for an unreadable image.
                return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
            }
            BitmapDecoder bitmapDecoder = decoder != null ? decoder.get() : null;
            // A request whose file and decoder are both null, such as loadFile(null), ends here
            // with null, so the fallback shows.
            return bitmapDecoder != null ? bitmapDecoder.decode(params) : null;
        }
    }
}
