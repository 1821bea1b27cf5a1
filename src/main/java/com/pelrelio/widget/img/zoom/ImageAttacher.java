/*
 * Zooms a picture with an extra matrix that is applied after the fit-center mapping of the
 * drawable into the view. The touch listener feeds every event to a GestureDetector whose
 * double-tap listener is a ZoomGestureListener given this attacher; that listener reads the scales
 * and the display rectangle and calls setScale. getDrawMatrix rebuilds the fit each time from the
 * current view and drawable size, so a resized view or a new picture is mapped afresh.
 */
package com.pelrelio.widget.img.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Keeps the zoom of a still picture in an ImageView: at the minimum scale the picture is fitted
 * (FIT_CENTER); a double tap (ZoomGestureListener) scales it round the tapped point, and
 * getDisplayRect tells where the picture lies, so a tap on it is told from one beside it.
 */
public class ImageAttacher {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    private final ImageView imageView;
    private final Matrix suppMatrix = new Matrix();

    public ImageAttacher(ImageView imageView) {
        this.imageView = imageView;
        final GestureDetector detector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener());
        detector.setOnDoubleTapListener(new ZoomGestureListener(this));
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                detector.onTouchEvent(event);
                // Returning true consumes every touch, so the view's own click handling never sees
                // it.
                return true;
            }
        });
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Only the x scale is read; setScale always scales x and y alike, so this value stands for
     * both.
     */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getMinimumScale() {
        return MIN_SCALE;
    }

    public float getMediumScale() {
        return MID_SCALE;
    }

    public float getMaximumScale() {
        return MAX_SCALE;
    }

    /**
     * Scales the fitted picture by scale round (focalX, focalY) of the view. The change is shown
     * at once, animated or not.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        // At or below the minimum, the extra matrix is cleared and the view's own FIT_CENTER takes
        // over, with getDrawMatrix then giving only the fit.
        if (scale <= MIN_SCALE) {
            suppMatrix.reset();
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return;
        }
        // setScale replaces the matrix rather than adding to it. A scale of 3 round (100, 50)
        // keeps that point in place and moves every other point to 3 times its distance from it.
        suppMatrix.setScale(scale, scale, focalX, focalY);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * Where the picture is drawn in the view, or null without a picture.
     */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    /**
     * The still pictures take no taps of their own, so a tap reaches no listener.
     */
    public OnPhotoTapListener getOnPhotoTapListener() {
        return null;
    }

    public OnViewTapListener getOnViewTapListener() {
        return null;
    }

    private Matrix getDrawMatrix() {
        Matrix matrix = new Matrix();
        Drawable drawable = imageView.getDrawable();
        // Without a drawable there is nothing to fit, so only the extra matrix is returned.
        if (drawable != null) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        matrix.postConcat(suppMatrix);
        return matrix;
    }
}
