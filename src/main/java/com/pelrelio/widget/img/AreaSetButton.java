/*
 * Custom button that paints its own circular badge. The badge sits in the top-left square whose
 * side is the smaller of the measured width and height, and has a gray fill, a red outline and
 * centred white text. The constructors set up a shared TextPaint and a default label. setText and
 * setTextSize change them and call invalidate so onDraw repaints with the new values.
 */
package com.pelrelio.widget.img;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelrelio.R;
import com.nordaren.utils.DimensionUtils;

/**用于设置绘制区域后，操作完成的圆角矩形按钮
 */

public class AreaSetButton extends Button {
    private final String androidNamespace="http://schemas.android.com/apk/res/android";
    private String text;
    private TextPaint textPaint;
    /**
     * Kept so setTextSize can convert sizes with DimensionUtils after construction.
     */
    private Context context;


    public AreaSetButton(Context context) {
        this(context, null);
    }

    public AreaSetButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.buttonStyle);
    }

    /**
     * Every constructor ends here, which creates textPaint and sets the default text that onDraw
     * and setTextSize both use.
     */
    public AreaSetButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        textPaint = new TextPaint();
        // Default label comes from a string resource until setText replaces it.
        text = this.getResources().getString(R.string.done);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DimensionUtils.toPixels(context, 15f));
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Button's normal drawing runs first, and the shape and text below are painted over it.
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int heigth = getMeasuredHeight();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Picks the shorter side; both branches build the same square at the origin, one sized by
        // width, the other by height.
        if(width <= heigth) {
            RectF rectF = new RectF(0,0,width,width);
            canvas.drawRoundRect(rectF, heigth/2f,heigth/2f,paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.RED);
            canvas.drawRoundRect(rectF, width / 2f,width / 2f, paint);

            // Centres the glyph box on the square: the box spans baseline+top to baseline+bottom,
            // so baseline = side/2 - (top+bottom)/2; e.g. top -14, bottom 4, width 60 gives 9 - 4
            // + 30 = 35.
            float baseline = (fontMetrics.bottom - fontMetrics.top)/2f-fontMetrics.bottom+width/2f;
            canvas.drawText(text,width/2f,baseline,textPaint);
        }else {
            RectF rectF = new RectF(0,0,heigth,heigth);
            canvas.drawRoundRect(rectF, heigth/2f,heigth/2f,paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.RED);
            canvas.drawRoundRect(rectF, heigth / 2f,heigth / 2f, paint);

            float baseline = (fontMetrics.bottom - fontMetrics.top)/2f-fontMetrics.bottom+heigth/2f;
            canvas.drawText(text,heigth/2f,baseline,textPaint);
        }
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
    public void setText(String text) {
        this.text = text;
        invalidate();
    }
    /**
     * The size is in the same units as the constructor's 15f default and goes through the same
     * DimensionUtils.toPixels conversion.
     */
    public void setTextSize(int size) {
        textPaint.setTextSize(DimensionUtils.toPixels(context, size));
        invalidate();
    }
}
