package com.pelrelio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelrelio.myview.sortlistview.ClearEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditWidgetsTest {

    private static void layout(View view, int w, int h) {
        view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void clearEditTextClearsOnlyFromItsIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClearEditText edit = new ClearEditText(activity, Robolectric.buildAttributeSet().build());
        layout(edit, 300, 60);
        assertNull(edit.getCompoundDrawables()[2]);

        edit.setText("camera");
        assertNotNull(edit.getCompoundDrawables()[2]);

        tap(edit, 10);
        assertEquals("camera", edit.getText().toString());

        int iconWidth = edit.getCompoundDrawables()[2].getIntrinsicWidth();
        tap(edit, 300 - edit.getPaddingRight() - iconWidth / 2f);
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }
}
