package com.nordaren.utils;

public class StringUtils {
    /** The same rule as TextChecker.isValidPassword. */
    public static boolean isValidPsw(String s) {
        return TextChecker.isValidPassword(s);
    }
}
