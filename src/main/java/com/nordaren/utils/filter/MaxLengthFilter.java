/*
 * Caps an editable text's length by trimming each incoming change to the room that is left.
 */
package com.nordaren.utils.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the text at most max characters long; input past that is cut.
 */
public class MaxLengthFilter implements InputFilter {
    private final int max;

    public MaxLengthFilter(int max) {
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The room left is max minus the text that survives the replacement. With max 5, a
        // 4-character text and "abc" inserted over nothing gives keep 1, so only "a" goes in.
        int keep = max - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            // Returning null keeps the whole input as typed.
            return null;
        }
        return source.subSequence(start, start + keep);
    }
}
