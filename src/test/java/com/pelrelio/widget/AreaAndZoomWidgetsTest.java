/*
 * Tests two image widgets with synthesized touches and drawing. For dragScaleView, drag() sends
 * one down, one move and one up event, and frame() reads the rectangle the view reports through
 * RectChangeListener while it draws. The drags check moving the frame, resizing it from a corner,
 * and the limits that refuse a change. A native-graphics test checks the shade drawn around the
 * frame and AreaSetButton's drawing. The last test checks the double-tap zoom levels of
 * ImageAttacher on an ImageView.
 */
package com.pelrelio.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelrelio.widget.dragView.dragScaleView;
import com.pelrelio.widget.img.AreaSetButton;
import com.pelrelio.widget.img.zoom.ImageAttacher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The alarm area's frame (dragScaleView) as a finger moves it, and the zoom of a still picture.
 * Robolectric's display is 320 x 470 px, which bounds the frame.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaAndZoomWidgetsTest {

    /**
     * downTime 0, event time now, metaState 0. The event is recycled once it has been dispatched.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A single move event, so the view sees the whole offset as one step.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** The frame as the view reports it when drawn. */
    private static int[] frame(dragScaleView view) {
        // Filled by the listener while draw() runs. The order is left, top, right, bottom.
        final int[] rect = new int[4];
        view.setLocationListener(new dragScaleView.RectChangeListener() {
            @Override
            public void onRectChange(int left, int top, int right, int bottom) {
                rect[0] = left;
                rect[1] = top;
                rect[2] = right;
                rect[3] = bottom;
            }
        });
        // A bitmap the size of the display is drawn only so that the view reports its rectangle.
        view.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        return rect;
    }

    @Test
    public void frameMovesInsideTheScreenAndResizesFromACorner() {
        dragScaleView view = new dragScaleView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 320, 470);
        view.setSelectionRect(50, 50, 300, 200);

        // a drag inside moves it; past the right edge only the vertical part is taken
        drag(view, 100, 100, 110, 130);
        // A drag of +10, +30 moves 50,50,300,200 to 60,80,310,230.
        assertArrayEquals(new int[]{60, 80, 310, 230}, frame(view));
        drag(view, 100, 100, 130, 110);
        // The second drag, +30, +10, would put right at 340, past 320, so only +10 on y is
        // applied: 60,90,310,240.
        assertArrayEquals(new int[]{60, 90, 310, 240}, frame(view));

        // the bottom-right corner resizes it, the top-left corner staying
        drag(view, 312, 242, 280, 260);
        assertArrayEquals(new int[]{60, 90, 280, 260}, frame(view));
        // narrower than 200 or lower than 100 px is refused, and so is crossing the fixed corner
        drag(view, 280, 260, 250, 260);
        assertArrayEquals(new int[]{60, 90, 280, 260}, frame(view));
        // A bottom edge at 180 would leave a height of 90, under the 100 minimum.
        drag(view, 280, 260, 280, 180);
        assertArrayEquals(new int[]{60, 90, 280, 260}, frame(view));
        // Moving the top-left corner to y 370 would put it below the bottom edge at 260.
        drag(view, 60, 90, 60, 370);
        assertArrayEquals(new int[]{60, 90, 280, 260}, frame(view));

        // a touch beside the frame and its corners does nothing
        drag(view, 10, 400, 100, 450);
        assertArrayEquals(new int[]{60, 90, 280, 260}, frame(view));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void frameShowsThroughTheShadeAndDoneDrawsItsWord() {
        dragScaleView view = new dragScaleView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 320, 470);
        view.setSelectionRect(50, 50, 300, 200);
        Bitmap drawn = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Outside the frame the shade has alpha 0x5A. Inside the frame, at (150, 120), nothing is
        // drawn, so alpha is 0.
        assertEquals(0x5A, Color.alpha(drawn.getPixel(20, 300)));
        assertEquals(0, Color.alpha(drawn.getPixel(150, 120)));

        // the done button made in code, as well as from a layout
        AreaSetButton done = new AreaSetButton(RuntimeEnvironment.getApplication());
        // An exact 120 x 60 measure and layout give the button a known size to draw into.
        done.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        done.layout(0, 0, 120, 60);
        Bitmap button = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        done.draw(new Canvas(button));
        assertEquals(Color.GRAY, button.getPixel(30, 5));
    }

    private static void doubleTap(View view, float x, float y) {
        // Two down-up pairs 150 ms apart form a double tap. One second of idling then lets the
        // zoom finish.
        long t = SystemClock.uptimeMillis();
        MotionEvent[] events = {
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0),
                MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0),
                MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0)};
        for (MotionEvent event : events) {
            view.dispatchTouchEvent(event);
        }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void doubleTapCyclesMediumMaximumMinimum() {
        ImageView image = new ImageView(RuntimeEnvironment.getApplication());
        // A 100 x 50 bitmap in a 200 x 200 view is fitted at 2x, so the displayed width is 200.
        image.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        image.layout(0, 0, 200, 200);
        ImageAttacher attacher = new ImageAttacher(image);
        assertEquals(200f, attacher.getDisplayRect().width(), 0.01f);

        doubleTap(image, 100, 100);
        // The first double tap goes to 1.75: 200 × 1.75 = 350 wide. The scale type becomes MATRIX.
        assertEquals(1.75f, attacher.getScale(), 0.01f);
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertEquals(350f, attacher.getDisplayRect().width(), 0.01f);
        // scaled round the tapped point, which stays where it was
        assertEquals(100f, attacher.getDisplayRect().centerX(), 0.01f);

        doubleTap(image, 100, 100);
        // The second goes to 3: 200 × 3 = 600.
        assertEquals(3f, attacher.getScale(), 0.01f);
        assertEquals(600f, attacher.getDisplayRect().width(), 0.01f);

        doubleTap(image, 100, 100);
        // The third returns to 1 and restores FIT_CENTER, giving a width of 200 again.
        assertEquals(1f, attacher.getScale(), 0.01f);
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
        assertEquals(200f, attacher.getDisplayRect().width(), 0.01f);
    }
}
