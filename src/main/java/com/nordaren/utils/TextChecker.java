/*
 * Checks a password against a fixed ASCII pattern. Null, symbols, spaces and non-Latin letters are
 * all rejected.
 */
package com.nordaren.utils;

import java.util.regex.Pattern;

public class TextChecker {
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{8,18}$");

    /** 8 to 18 letters or digits. */
    public static boolean isValidPassword(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }
}
