/*
 * Classifies account text as an e-mail address or a phone number with fixed patterns, and masks
 * such accounts for display. Any other text passes through unchanged.
 */
package com.nordaren.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * An optional leading + followed by 6 to 15 digits, with no spaces or dashes.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d{6,15}$");

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    /**
     * Another user's account as shown to this one: a phone number keeps its first 3 and last 4
     * digits, an e-mail its first 3 characters and its domain; the rest becomes "****".
     */
    public static String formatAccount(String account) {
        // The length check keeps the two kept parts from overlapping: "+12345678" gives
        // "+12****5678", with the + counted among the first 3. A 6- or 7-digit number is returned
        // unmasked.
        if (isPhoneNumber(account) && account.length() > 7) {
            return account.substring(0, 3) + "****" + account.substring(account.length() - 4);
        }
        if (isEmail(account)) {
            int at = account.indexOf('@');
            return account.substring(0, Math.min(3, at)) + "****" + account.substring(at);
        }
        return account;
    }
}
