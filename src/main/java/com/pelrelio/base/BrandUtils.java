/*
 * Brand switches and brand-dependent texts. Every brand check compares two fixed string literals,
 * so each result is fixed: a check against a name other than "Orchid" is false, so
 * isPelrelioChinese depends only on the language and isSpecialBrand returns false. Store links
 * come from SharedPreferences overrides with built-in fallbacks. The privacy and permission texts
 * are read from assets chosen by the configured language, then passed through
 * StringFormatter.format.
 */
package com.pelrelio.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelrelio.myutil.StringFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class BrandUtils {

    /**
     * Neither literal comparison matches, so this returns "BUGLY_APP_ID", the id
     * PelrelioApplication passes to CrashReport.initCrashReport.
     */
    public static String getBrandCode() {
        if ("Cedar".equals("Orchid")) {
            return "BUGLY_APP_ID_CEDAR";
        } else if ("Aspen".equals("Orchid")) {
            return "BUGLY_APP_ID_ASPEN";
        } else {
            return "BUGLY_APP_ID";
        }
    }

    public static String getAppStoreUrl(Context context, String region) {
        return getAppStoreUrlForBrand(context, region, "");
    }

    /**
     * An empty or null brand becomes "Orchid", which matches neither branch, so getAppStoreUrl
     * returns "". For "Maple" or "Birch" the region is compared case-sensitively: "CN" picks the
     * China preference key and store link, anything else picks the other pair, and a null region
     * throws.
     */
    public static String getAppStoreUrlForBrand(Context context, String region, String brandName) {
        String url = "";
        SharedPreferences sp = context.getSharedPreferences("SHAREDPERENCES_NAME", 0);
        if (TextUtils.isEmpty(brandName)) {
            brandName = "Orchid";
        }
        if (brandName.equals("Maple")) {
            if (region.equals("CN")) {
                // A non-empty stored link overrides the built-in one; an empty or absent value
                // falls back to it.
                url = sp.getString("com_pelrelio_key_cn", "");
                if (TextUtils.isEmpty(url)) {
                    url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.maple";
                }
            } else {
                url = sp.getString("com_pelrelio_key_en", "");
                if (TextUtils.isEmpty(url)) {
                    url = "https://play.google.com/store/apps/details?id=com.example.maple";
                }
            }
        } else if (brandName.equals("Birch")) {
            if (region.equals("CN")) {
                url = sp.getString("com_ipc360_key_cn", "");
                if (TextUtils.isEmpty(url)) {
                    url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.birch";
                }
            } else {
                url = sp.getString("com_ipc360_key_en", "");
                if (TextUtils.isEmpty(url)) {
                    url = "https://play.google.com/store/apps/details?id=com.example.birch";
                }
            }

        }
        return url;
    }

    public static boolean isChineseEdition(Context context) {
        // The left comparison is false, so the locale is never read and the result is false;
        // isChineseMarket works the same way.
        return "Maple".equals("Orchid") && context.getResources().getConfiguration().locale.getLanguage().equals("zh");
    }

    /**
     * The build's own brand is "Orchid" (see getBrandCode), so only the app's language decides.
     */
    public static boolean isPelrelioChinese(Context context) {
        return "Orchid".equals("Orchid") && context.getResources().getConfiguration().locale.getLanguage().equals("zh");
    }

    /**
     * As isPelrelioChinese, from the phone's default locale.
     */
    public static boolean isPelrelioChineseLocale(Context context) {
        return "Orchid".equals("Orchid") && Locale.getDefault().getLanguage().equals("zh");
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

    public static boolean isChineseMarket(Context context) {
        return "Maple".equals("Orchid") && context.getResources().getConfiguration().locale.getLanguage().equals("zh");
    }

    public static boolean isSupportedBrand() {
        // Both names differ from "Orchid", so this is true; isNotExcludedBrand is true for the
        // same reason, while isPanoBrand and isCoreBrand are false.
        return !"Rowan".equals("Orchid") && !"Larch".equals("Orchid");
    }

    public static boolean isSpecialBrand() {
        return "Maple".equals("Orchid") || "Birch".equals("Orchid") || "Elm".equals("Orchid") || "Yew".equals("Orchid") || "Holly".equals("Orchid") || "Juniper".equals("Orchid") || "Sequoia".equals("Orchid")
                || "Magnolia".equals("Orchid") || "Cypress".equals("Orchid") || "Hemlock".equals("Orchid") || "Laurel".equals("Orchid");
    }

    public static boolean isNotExcludedBrand() {
        return !"Holly".equals("Orchid");
    }

    public static boolean isPanoBrand() {
        return "Maple".equals("Orchid") || "Willow".equals("Orchid")
                || "Spruce".equals("Orchid") || "Aspen".equals("Orchid")
                || "Alder".equals("Orchid") || "Hazel".equals("Orchid")
                || "Cedar".equals("Orchid")  || "Rowan".equals("Orchid")
                || "Larch".equals("Orchid")
                || "Poplar".equals("Orchid") || "Linden".equals("Orchid");
    }

    public static boolean isPolicyEnabled() {
        return true;
    }


    public static String loadPrivacyPolicy(Context context) {
        InputStream is = null;
        String localLanguage = context.getResources().getConfiguration().locale.getLanguage();
        try {
            // Chinese and Russian get their own asset. The Japanese branch also needs "Orchid" to
            // equal "Spruce", so Japanese falls through to English, as does every other language.
            if (localLanguage.equals("zh")) {
                is = context.getAssets().open("privacy_cn.txt");
            } else if (localLanguage.equals(Locale.JAPAN.getLanguage()) && "Orchid".equals("Spruce")) {
                is = context.getAssets().open("privacy_jp.txt");
            } else if (localLanguage.equals("ru")) {
                is = context.getAssets().open("privacy_russian.txt");
            } else {
                is = context.getAssets().open("privacy_en.txt");
            }
            // The buffer is sized from available() and filled by one read, then decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String ret = new String(buffer, "utf-8");
            ret = StringFormatter.format(context, ret);
            return ret;
        } catch (IOException e) {
            // A missing or unreadable asset reaches the caller as an unchecked RuntimeException
            // wrapping the IOException.
            throw new RuntimeException(e);
        }
    }

    public static boolean isCoreBrand() {
        return "Maple".equals("Orchid") || "Birch".equals("Orchid") || "Aspen".equals("Orchid") || "Cedar".equals("Orchid");
    }

    /**
     * Same lookup and decoding as loadPrivacyPolicy, with Chinese, Russian and an English default.
     */
    public static String loadUseAuthority(Context context) {
        InputStream is;
        String localLanguage = context.getResources().getConfiguration().locale.getLanguage();
        try {
            if (localLanguage.equals("zh")) {
                is = context.getAssets().open("use_authority_cn.txt");
            } else if (localLanguage.equals("ru")) {
                is = context.getAssets().open("use_authority_russian.txt");
            } else {
                is = context.getAssets().open("use_authority_en.txt");
            }
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String ret = new String(buffer, "utf-8");
            ret = StringFormatter.format(context, ret);
            return ret;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
