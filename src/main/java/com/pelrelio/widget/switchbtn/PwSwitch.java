/*
 * A drawn on/off switch: a click goes through performClick, which flips the state, tells the
 * listener and then lets View run its own click handling, while setState only stores the state and
 * redraws.
 */
package com.pelrelio.widget.switchbtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelrelio.R;

/**
 * On/off switch: a tap flips the state and tells the listener; setState only sets it.
 */
public class PwSwitch extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean state;
    private OnStateChangeListener listener;

    public PwSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so that a tap reaches performClick.
        setClickable(true);
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
        invalidate();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        setState(!state);
        if (listener != null) {
            listener.onStateChanged(state);
        }
        // super.performClick still runs any OnClickListener and accessibility events after the
        // listener has seen the new state.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 48 x 28 dp unless the parent's spec sets or limits the size: at density 2 that
        // is 96 x 56 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), r = h / 2f;
        paint.setColor(getResources().getColor(state ? R.color.pw_switch_on : R.color.pw_switch_off));
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        paint.setColor(getResources().getColor(R.color.pw_switch_thumb));
        // The thumb's center sits one radius in from the right edge when on and from the left edge
        // when off, and its radius is 0.8 of the track's half height.
        canvas.drawCircle(state ? w - r : r, r, r * 0.8f, paint);
    }

    public interface OnStateChangeListener {
        void onStateChanged(boolean state);
    }
}
