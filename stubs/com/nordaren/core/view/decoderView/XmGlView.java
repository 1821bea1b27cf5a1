package com.nordaren.core.view.decoderView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for the SDK's video renderer (a GL surface fed by its native decoder). This plain View
 * draws the last picture that a player hands it through showPicture, fitted with bands or
 * stretched (setScreenBand). A plain picture has no GL display models.
 */
public class XmGlView extends View implements IXmGlView {
    private Bitmap picture;
    private boolean screenBand = true;
    private boolean rendering = true;
    private boolean paused;
    private OnGlModelEnableListener glModelEnableListener;
    private OnImagePlayListener imagePlayListener;

    public XmGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Shows bitmap (null clears) and tells the listeners; call on the main thread.
     */
    public void showPicture(Bitmap bitmap) {
        picture = bitmap;
        rendering = true;
        invalidate();
        if (glModelEnableListener != null) glModelEnableListener.onGlModelEnable(false);
        if (imagePlayListener != null) imagePlayListener.onImagePlayed(bitmap != null);
    }

    /**
     * true keeps the picture's aspect with black bands, false stretches it over the view.
     */
    public void setScreenBand(boolean screenBand) {
        this.screenBand = screenBand;
        invalidate();
    }

    /**
     * The GL display models (fisheye views) need the SDK's decoder; a plain picture draws the
     * same in every model, and showPicture reports them off.
     */
    public void setDisplayModel(int model) {
    }

    public void setOnGLModelEnableListener(OnGlModelEnableListener listener) {
        glModelEnableListener = listener;
    }

    public void setOnPtzPlayListener(OnImagePlayListener listener) {
        imagePlayListener = listener;
    }

    public void stopRender() {
        rendering = false;
        invalidate();
    }

    public void release() {
        stopRender();
        picture = null;
        glModelEnableListener = null;
        imagePlayListener = null;
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void onPause() {
        paused = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (picture == null || !rendering || paused) return;
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        if (screenBand) {
            float scale = Math.min(dst.width() / picture.getWidth(), dst.height() / picture.getHeight());
            float w = picture.getWidth() * scale, h = picture.getHeight() * scale;
            dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        }
        canvas.drawBitmap(picture, new Rect(0, 0, picture.getWidth(), picture.getHeight()), dst, null);
    }
}
