/*
 * Shared constants: SharedPreferences keys, the three panorama files with a selectable index,
 * media file suffix lists and message-service URL prefixes. panoIndex is mutable static state,
 * changed through setPanoIndex.
 */
package com.pelrelio.base;

import com.pelrelio.myutil.LanguageUtils;

public class AppConstants {
    //sp
    public static String lastLoginAccountKey = "SP_KEY_LAST_LOGIN_ACCOUNT";
    public static String autoLoginKey = "SP_KEY_AUTO_LOGIN";
    public static String logoutKey = "SP_KEY_LOGOUT";

    public static String patchPackageName = "com.Orchid.new_patch";

    public static int panoIndex = 1;
    public static String panoFile1 = "533725ptz_pano.jpg";
    public static String panoFile2 = "535391ptz_pano.jpg";
    public static String panoFile3 = "535394ptz_pano.jpg";

    /**
     * Parallel to panoFileNames: each file name starts with the id at the same index.
     */
    public static int[] panoIds = new int[]{533725, 535391, 535394};
    public static String[] panoFileNames = {"533725ptz_pano.jpg", "535391ptz_pano.jpg", "535394ptz_pano.jpg"};

    public static void setPanoIndex(int panoIndex) {
        AppConstants.panoIndex = panoIndex;
    }


    public static final String[] jpgSuffixes = {
            ".jpg"
    };

    public static final String[] mp4Suffixes = {
            ".mp4"
    };

    public static final String[] mediaSuffixes = {
            ".jpg", ".mp4"
    };


    /**
     * Callers append the user name; the language code is fixed when the class first initialises,
     * so a later language change doesn't alter these strings.
     */
    public static final String messageListUrl = "https://open.vendor.example/Index/Show_message?category=msg&lan=" + LanguageUtils.getLanguageCode() + "&username=";
    public static final String messageCountUrl = "https://open.vendor.example/Index/GetMessageCount?lan=" + LanguageUtils.getLanguageCode() + "&username=";

}
