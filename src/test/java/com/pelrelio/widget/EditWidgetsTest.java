/*
 * Drives two edit widgets through their public calls and raw touch events. ClearEditText must show
 * its right-hand icon only when it has focus and text, and must clear its text only when tapped on
 * that icon. PasswordText must apply maxLength and digits from its attributes, then its own length
 * filter with a toast. It must also switch between showing and hiding the text. layout() gives
 * each view an exact 300×60 size, and tap() sends a down/up pair straight to onTouchEvent, so the
 * widget sees one complete touch.
 */
package com.pelrelio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelrelio.myview.sortlistview.ClearEditText;
import com.pelrelio.widget.editview.PasswordText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        // Both events share one timestamp, so the tap has no duration; y=10 lies inside the
        // 60-pixel-high view.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void clearEditTextClearsOnlyFromItsIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor takes an AttributeSet, so an empty one built by Robolectric is passed.
        ClearEditText edit = new ClearEditText(activity, Robolectric.buildAttributeSet().build());
        layout(edit, 300, 60);
        // Index 2 of getCompoundDrawables is the right drawable (order left, top, right, bottom);
        // an empty field has none.
        assertNull(edit.getCompoundDrawables()[2]);

        // Focus comes before the text, because the test expects the icon once the field has both.
        edit.requestFocus();
        edit.setText("camera");
        assertNotNull(edit.getCompoundDrawables()[2]);

        // x=10 is at the far left, away from the icon, so the text must stay.
        tap(edit, 10);
        assertEquals("camera", edit.getText().toString());

        int iconWidth = edit.getCompoundDrawables()[2].getIntrinsicWidth();
        // The right drawable sits just inside the right padding, so this x is its middle; for
        // example, padding 10 and a 40-pixel icon give 300 - 10 - 20 = 270.
        tap(edit, 300 - edit.getPaddingRight() - iconWidth / 2f);
        assertEquals("", edit.getText().toString());
        // Once the text is cleared, the icon is expected to go away again.
        assertNull(edit.getCompoundDrawables()[2]);
    }

    @Test
    public void passwordTextLimitsLengthAndShowsOrHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attributes reach the widget as they would from layout XML: a maximum length of 6,
        // and digits only.
        PasswordText password = new PasswordText(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.maxLength, "6")
                .addAttribute(android.R.attr.digits, "0123456789").build());
        password.setText("12345678");
        // Eight digits are cut to the first six by maxLength.
        assertEquals("123456", password.getText().toString());
        password.setText("9a8b");
        // Letters are dropped by the digits rule, and the remaining 2 characters are within the 6
        // allowed.
        assertEquals("98", password.getText().toString());

        // the code's own limit keeps one character less than asked for, and says so
        password.setPassworLengthFilters(16);
        password.setText("abcdefghijklmnopqrst");
        // Letters now survive and 20 characters become 15, so after this call neither the limit of
        // 6 nor the digits rule is expected to hold.
        assertEquals("abcdefghijklmno", password.getText().toString());
        assertEquals("At most 15 characters", ShadowToast.getTextOfLatestToast());

        password.setPswVisible(true);
        // HideReturnsTransformationMethod shows the characters as typed, while
        // PasswordTransformationMethod masks them.
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        password.setPswVisible(false);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
