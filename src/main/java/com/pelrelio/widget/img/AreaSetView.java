/*
 * Draws a selection frame over the view's full bounds: a red rectangle stroked 7 pixels wide, then
 * filled red arcs centred on each of the four corners, with a radius of one twenty-fifth of the
 * height.
 */
package com.pelrelio.widget.img;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a red frame with filled quarter circles in its corners.
 */

public class AreaSetView extends View{
    private Paint paint;

    public AreaSetView(Context context) {
        super(context);
    }

    public AreaSetView(Context context, AttributeSet attributeSet) { super(context, attributeSet); }

    public AreaSetView(Context context, AttributeSet attributeSet, int defStyle) { super(context, attributeSet, defStyle); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(7);
        paint.setColor(Color.RED);

        //1.绘制外框
        paint.setStyle(Paint.Style.STROKE);
        Rect outFrame = new Rect(0,0,width,height);
        canvas.drawRect(outFrame,paint);

        //2.绘制四个角
        paint.setStyle(Paint.Style.FILL);
        // height/25 is integer division before widening: a height of 510 gives x = 20, so each
        // corner box is 40 by 40, centred on its corner.
        float x = height/25;
        RectF cornerTopLeft = new RectF(-x,-x, x, x);
        float x0 = width-x;
        RectF cornerTopRight = new RectF(x0,-x, width+x, x);
        float y0 = height-x;
        RectF cornerBottomleft = new RectF(-x,y0, x, height+x );
        RectF cornerBottomRight = new RectF(x0,y0, width+x, height+x );
        // Each arc is a pie slice centred on a corner, and whatever its sweep, only the quadrant
        // facing into the view overlaps the view's area.
        canvas.drawArc(cornerTopLeft,0,90,true, paint);
        canvas.drawArc(cornerTopRight,90,180,true, paint);
        canvas.drawArc(cornerBottomleft,180,270,true, paint);
        canvas.drawArc(cornerBottomRight,270,360,true, paint);
    }

}
