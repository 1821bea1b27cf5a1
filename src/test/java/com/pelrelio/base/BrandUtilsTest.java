/*
 * Checks that the privacy policy and the permissions text load in the app's current language and
 * start with a title that names the app. Changing the qualifiers switches the locale between
 * calls, and a language without its own text falls back to the English default.
 */
package com.pelrelio.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrandUtilsTest {

    @Test
    public void policyTextsFollowTheAppLanguageAndNameTheApp() {
        RuntimeEnvironment.setQualifiers("zh");
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Pelrelio 隐私政策", firstLine(BrandUtils.loadPrivacyPolicy(context)));
        assertEquals("Pelrelio 使用权限说明", firstLine(BrandUtils.loadUseAuthority(context)));

        RuntimeEnvironment.setQualifiers("ru");
        assertEquals("Политика конфиденциальности Pelrelio", firstLine(BrandUtils.loadPrivacyPolicy(context)));

        // Japanese has no text of its own in this brand
        RuntimeEnvironment.setQualifiers("ja");
        assertEquals("Privacy policy of Pelrelio", firstLine(BrandUtils.loadPrivacyPolicy(context)));
        assertEquals("Permissions used by Pelrelio", firstLine(BrandUtils.loadUseAuthority(context)));
    }

    /**
     * Only the title line is compared, so changes to the body text leave the test unaffected.
     */
    private static String firstLine(String text) {
        return text.split("\n")[0];
    }
}
