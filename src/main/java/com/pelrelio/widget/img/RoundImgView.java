/*
 * Shows the image drawable as a circle. onDraw turns the drawable into a bitmap and wraps it in a
 * clamped BitmapShader, scaled so the bitmap's shorter side matches the view's shorter side. It
 * then fills a circle with it, centred by translating the canvas. bitmapPaint doubles as a cache
 * flag: the setImage overrides null it, and a changed measured size also triggers a rebuild. Two
 * flags add overlays on the circle, a tinted lock icon and a right-pointing white triangle.
 */
package com.pelrelio.widget.img;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelrelio.R;

/**
 * 图片圆圈漂亮效果
 */
public class RoundImgView extends ImageView {
    private Paint bitmapPaint;
    private int centerX, centerY;

    private Bitmap sourceBitmap;
    /**
     * Size seen at the last draw that had a shader; sizeChanged compares against it to detect a
     * resize.
     */
    private int lastMeasuredHeight = 0, lastMeasuredWidth = 0;
    private float radius;
    private boolean securityFile;
    private boolean recordIsDisplayable;
    private Drawable lockIcon;

    public RoundImgView(Context context) {
        super(context);
    }

    public RoundImgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this constructor reads the attribute, at index 0 of PwRoundImage with default
        // false; the other constructors leave the flag false until setRecordIsDisplayable.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PwRoundImage);
        recordIsDisplayable = array.getBoolean(0,false);
        array.recycle();

    }

    public RoundImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }


    private void initShader() {
        if (null != sourceBitmap) {
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            int size = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            //mybe the view not measured now.
            if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
                int minViewSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
                // Example: bitmap 200x300 in a 100x120 view gives size 200, scale 0.5, centre (50,
                // 75), radius 50; onDraw then translates by (0, -15), putting the centre at the
                // view's (50, 60).
                float scale = minViewSize * 1.0f / size;
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                centerX = (int) (sourceBitmap.getWidth() * scale / 2);
                centerY = (int) (sourceBitmap.getHeight() * scale / 2);
                bitmapShader.setLocalMatrix(matrix);
                radius = minViewSize / 2.0f;
            } else {
                centerX = sourceBitmap.getWidth() / 2;
                centerY = sourceBitmap.getHeight() / 2;
                radius = size / 2.0f;
            }
            bitmapPaint.setShader(bitmapShader);
        }
    }


    private boolean sizeChanged() {
        return getMeasuredWidth() != lastMeasuredWidth || getMeasuredHeight() != lastMeasuredHeight;
    }


    /**
     * drawable转bitmap
     */
    Bitmap drawableToBitmap(Drawable drawable) {
        if (null == drawable) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report non-positive values, which fall back to a 30x30
        // bitmap.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        w = w > 0 ? w : 30;
        h = h > 0 ? h : 30;
        // A non-opaque drawable gets ARGB_8888 to keep its alpha; an opaque one gets the smaller
        // RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config
                .ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * super.onDraw is never called, so the ImageView's own drawing is replaced by the circle and
     * overlays.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilds the bitmap and shader after a setImage call or a resize; if there is no
        // drawable, bitmapPaint stays null and nothing is drawn.
        if ((null == bitmapPaint || sizeChanged())) {
            sourceBitmap = drawableToBitmap(getDrawable());
            initShader();
        }
        if (null != bitmapPaint) {
            //translate to the CENTER OF THE VIEW
            canvas.translate(getMeasuredWidth() / 2.0f - centerX, getMeasuredHeight() / 2.0f - centerY);
            // Recorded only once a shader exists, so a view drawn before measurement rebuilds on
            // its next draw.
            lastMeasuredHeight = getMeasuredHeight();
            lastMeasuredWidth = getMeasuredWidth();
            canvas.drawCircle(centerX, centerY, radius, bitmapPaint);

            //draw lock icon if it is a security file
            if (securityFile) {
                // The icon is loaded and tinted again on every draw while the flag is set.
                lockIcon = getResources().getDrawable(R.drawable.file_locked);
                lockIcon.setColorFilter(getResources().getColor(R.color.color_primary_grey), PorterDuff.Mode.SRC_IN);
                // the canvas is translated, so the icon is centred on the circle's centre
                int lockIconLeft = centerX - lockIcon.getIntrinsicWidth() / 2;
                int lockIconRight = lockIconLeft + lockIcon.getIntrinsicWidth();
                int lockIconTop = centerY - lockIcon.getIntrinsicHeight() / 2;
                int lockIconBottom = lockIconTop + lockIcon.getIntrinsicHeight();
                lockIcon.setBounds(lockIconLeft, lockIconTop, lockIconRight, lockIconBottom);
                lockIcon.draw(canvas);
            }

            if (recordIsDisplayable) {
                Paint recordIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                recordIconPaint.setColor(Color.WHITE);
                // Equilateral triangle with side len: offset = len/(2*sqrt 3) puts its centroid on
                // the centre; e.g. shorter side 90 gives len 30, offset 8, vertices (cx-8, cy-15),
                // (cx-8, cy+15), (cx+16, cy).
                int len = Math.min(getMeasuredWidth(),getMeasuredHeight())/3;

                int offset = (int) (len/(2.0* Math.sqrt(3)));
                Path path = new Path();
                path.moveTo(centerX - offset, centerY - len/2);// 此点为多边形的起点
                path.lineTo(centerX - offset, centerY + len/2);
                path.lineTo(centerX + offset * 2, centerY );
                path.close(); // 使这些点构成封闭的多边形
                canvas.drawPath(path, recordIconPaint);
            }
        }
    }

    /**
     * @see {@link ImageView#setImageBitmap(Bitmap)}
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        // Clearing the paint makes the next onDraw rebuild from the new image.
        bitmapPaint = null;
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        bitmapPaint = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        bitmapPaint = null;
        super.setImageResource(resId);
    }


    /**
     * Neither setter calls invalidate, so the change shows at the next redraw.
     */
    public void setIsSecurotyFile(boolean isSecurotyFile){
        securityFile = isSecurotyFile;
    }

    public void setRecordIsDisplayable(boolean recordIsDisplayable){
        this.recordIsDisplayable = recordIsDisplayable;
    }
}
