/*
 * Renders two custom widgets under Robolectric and checks the result through pixels or saved
 * state. AreaSetView is laid out at 250×250 and drawn into an empty bitmap. Single pixels must
 * then be red on two edges and a corner, and transparent in the middle. AutoScrollTextView's
 * scroll offset, read back through onSaveInstanceState, must advance only between a click that
 * starts scrolling and a click that stops it. Both tests call layout() first, so each view has a
 * fixed size before it draws.
 */
package com.pelrelio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.pelrelio.widget.editview.AutoScrollTextView;
import com.pelrelio.widget.img.AreaSetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawnWidgetsTest {

    private static void layout(View view, int w, int h) {
        // EXACTLY specs force the measured size to w×h whatever the view would ask for, and layout
        // then sets the bounds; without both the view has zero size and draws nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    @Test
    public void areaSetViewDrawsRedFrameAndCorners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AreaSetView view = new AreaSetView(activity);
        layout(view, 250, 250);
        Bitmap bitmap = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // Samples sit just inside the 250-pixel bounds (y=1 and x=248, the last column being 249),
        // where a border stroke is expected; (5,5) lies further in, so the corner must be filled.
        assertEquals(Color.RED, bitmap.getPixel(125, 1));     // top edge
        assertEquals(Color.RED, bitmap.getPixel(248, 125));   // right edge
        assertEquals(Color.RED, bitmap.getPixel(5, 5));       // filled top-left corner
        // A new ARGB_8888 bitmap starts fully transparent, so alpha 0 at the centre proves nothing
        // was painted there.
        assertEquals(0, Color.alpha(bitmap.getPixel(125, 125))); // inside stays clear
    }

    @Test
    public void autoScrollTextViewScrollsWhileClickedOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoScrollTextView view = new AutoScrollTextView(activity);
        view.setText("Announcement");
        layout(view, 400, 60);
        view.measureText(null);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888));
        // The offset is only reachable through the saved state, so the test reads it before any
        // click as the base for later comparisons.
        float start = ((AutoScrollTextView.SavedState) view.onSaveInstanceState()).scrollOffset;

        view.performClick();
        assertTrue(view.scrolling);
        view.draw(canvas);
        view.draw(canvas);
        // Two draws add 4 to the offset in total, so the test expects 2 per draw while scrolling;
        // 0.01 allows for float rounding.
        assertEquals(start + 4, ((AutoScrollTextView.SavedState) view.onSaveInstanceState()).scrollOffset, 0.01);

        view.performClick();
        view.draw(canvas);
        // After the second click one more draw leaves the offset at start + 4, showing that a
        // click turns scrolling off again.
        assertEquals(start + 4, ((AutoScrollTextView.SavedState) view.onSaveInstanceState()).scrollOffset, 0.01);
    }
}
