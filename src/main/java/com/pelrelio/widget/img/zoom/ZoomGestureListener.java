/*
 * Turns double taps and confirmed single taps on a zoomable image into calls on an ImageAttacher.
 * Double taps step the scale through medium, maximum and minimum, zooming about the tap point.
 * Single taps inside the attacher's display rectangle go to a photo-tap listener as fractions of
 * the image; other taps go to the outside-photo and view-tap listeners.
 */
package com.pelrelio.widget.img.zoom;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomGestureListener implements GestureDetector.OnDoubleTapListener {

    /**
     * May be null; both tap handlers then do nothing and return false.
     */
    private ImageAttacher attacher;

    public ZoomGestureListener(ImageAttacher attacher) {
        setAttacher(attacher);
    }

    public void setAttacher(ImageAttacher imageAttacher) {
        attacher = imageAttacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        boolean handled = true;
        if(attacher == null) {
            handled = false;
        } else {
            // An ArrayIndexOutOfBoundsException from the attacher is swallowed, and the tap is
            // still reported as handled.
            try {
                float scale = attacher.getScale();
                float x = event.getX();
                float y = event.getY();
                // Cycles with each tap: e.g. with scales 1, 1.75 and 3, a tap at 1 goes to 1.75,
                // then to 3, then back to 1.
                if (scale < attacher.getMediumScale()) {
                    attacher.setScale(attacher.getMediumScale(), x, y, true);
                } else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale()) {
                    attacher.setScale(attacher.getMaximumScale(), x, y, true);
                } else {
                    attacher.setScale(attacher.getMinimumScale(), x, y, true);
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                // ignored
            }
        }

        return handled;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        boolean handled = false;

        if(attacher != null) {
            ImageView imageView = attacher.getImageView();
            if(null != attacher.getOnPhotoTapListener()) {
                final RectF displayRect = attacher.getDisplayRect();
                if(null != displayRect) {
                    final float x = event.getX(), y = event.getY();

                    // Check to see if the user tapped on the photo
                    if(displayRect.contains(x, y)) {
                        // Fractions of the displayed image: a rect with left 100 and width 400,
                        // tapped at x 300, gives 0.5.
                        float xResult = (x - displayRect.left) / displayRect.width();
                        float yResult = (y - displayRect.top) / displayRect.height();
                        attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                        // Returning here skips the view-tap listener for taps on the photo.
                        return true;
                    }
                    attacher.getOnPhotoTapListener().onOutsidePhotoTap();
                }
            }

            if(attacher.getOnViewTapListener() != null) {
                attacher.getOnViewTapListener().onViewTap(imageView, event.getX(), event.getY());
            }
        }

        // Stays false even when the outside-photo or view-tap listener was called; only a tap on
        // the photo returns true.
        return handled;
    }
}
