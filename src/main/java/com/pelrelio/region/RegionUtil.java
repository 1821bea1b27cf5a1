/*
 * Decides whether the user counts as European by looking up a two-letter country code in a fixed
 * set. The code is the one stored in preferences when there is one, else the default locale's
 * country. Upper-casing in the US locale makes the check case-insensitive.
 */
package com.pelrelio.region;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells the user's region from the country found by location ("keyCountryPolitical"), or from
 * the phone's locale before one is found.
 */
public class RegionUtil {
    private static final RegionUtil instance = new RegionUtil();

    /**
     * Country codes, all upper case, so a lookup must be upper-cased to match.
     */
    private static final Set<String> EUROPE = new HashSet<>(Arrays.asList(
            "AD", "AL", "AT", "BA", "BE", "BG", "BY", "CH", "CY", "CZ", "DE", "DK", "EE", "ES",
            "FI", "FO", "FR", "GB", "GI", "GR", "HR", "HU", "IE", "IS", "IT", "LI", "LT", "LU",
            "LV", "MC", "MD", "ME", "MK", "MT", "NL", "NO", "PL", "PT", "RO", "RS", "RU", "SE",
            "SI", "SK", "SM", "UA", "VA", "XK"));

    public static RegionUtil getInstance() {
        return instance;
    }

    public boolean isEuropeUser(Context context) {
        String country = context.getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("keyCountryPolitical", "");
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // An empty locale country matches nothing, giving false.
        return EUROPE.contains(country.toUpperCase(Locale.US));
    }
}
