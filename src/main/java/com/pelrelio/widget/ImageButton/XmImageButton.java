/*
 * Adds no behaviour to ImageButton; its only constructor is the two-argument one that layout
 * inflation calls.
 */
package com.pelrelio.widget.ImageButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The app's image button, for layouts.
 */
public class XmImageButton extends ImageButton {

    public XmImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
