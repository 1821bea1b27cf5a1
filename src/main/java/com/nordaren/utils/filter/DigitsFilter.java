/*
 * An input filter that drops each incoming character not found in the allowed-character string.
 */
package com.nordaren.utils.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through only the characters listed in digits.
 */
public class DigitsFilter implements InputFilter {
    private final String digits;

    public DigitsFilter(String digits) {
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (digits.indexOf(source.charAt(i)) >= 0) {
                kept.append(source.charAt(i));
            }
        }
        // Returning null accepts the input unchanged and keeps its spans. Otherwise the kept
        // characters replace it, so with digits "0123456789" a pasted "1a2" goes in as "12".
        return kept.length() == end - start ? null : kept;
    }
}
