/*
 * Only the language part is compared, so every Chinese variant, such as zh-TW, gives cn. Other
 * languages, such as fr, pass through unchanged.
 */
package com.pelrelio.myutil;

import java.util.Locale;

public class LanguageUtils {

    /**
     * The server's language code: the locale's language, with Chinese sent as "cn".
     */
    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("zh")) {
            language = "cn";
        }
        return language;
    }
}
