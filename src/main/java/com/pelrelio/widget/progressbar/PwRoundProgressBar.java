/*
 * Draws a circular progress ring: setMax and setProgress store their value and invalidate, and
 * onDraw works out the percent and the arc from them on each pass.
 */
package com.pelrelio.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelrelio.R;

/**
 * A ring that fills clockwise from the top as progress goes to max, with the percent inside.
 */
public class PwRoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    public PwRoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float stroke = 4 * density;
        // The ring fits the smaller side minus one stroke width, so half a stroke stays inside the
        // view on each side. In a 200 x 150 px view at density 2, the stroke is 8 px and the ring
        // is 142 px across.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        RectF ring = new RectF(left, top, left + size, top + size);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.round_progress_track));
        canvas.drawOval(ring, paint);
        paint.setColor(getResources().getColor(R.color.round_progress_ring));
        // Integer division floors the percent: 1 of 3 gives 33, drawn as a 118.8 degree arc that
        // starts at -90, the top. A max of zero draws no arc and shows 0%.
        int percent = max > 0 ? progress * 100 / max : 0;
        canvas.drawArc(ring, -90, 360f * percent / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.round_progress_text));
        paint.setTextSize(size / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text baseline sits a twelfth of the ring size below the center, so the text looks
        // roughly centered.
        canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f + size / 12, paint);
    }
}
