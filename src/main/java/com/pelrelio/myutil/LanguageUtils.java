package com.pelrelio.myutil;

import java.util.Locale;

public class LanguageUtils {
    /**
     * The language code the servers take: the phone's language, with Chinese as "cn".
     */
    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        return "zh".equals(language) ? "cn" : language;
    }
}
