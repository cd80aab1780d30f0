/*
 * Reduces the device language to one of two supported codes, "zh" or "en", and maps that code to a
 * header-style language string; every other language falls back to Chinese.
 */
package com.tordabex.sandbox.network.networkUtils;

import android.content.Context;

import java.util.Locale;

public class LanguageController {

    public static final String LANGUAGE_ZH_VALUE = "zh";
    public static final String LANGUAGE_EN_VALUE = "en";

    /**
     * Formatted like an HTTP Accept-Language value: a regional tag first, then the bare language
     * at quality 0.5.
     */
    public static final String LANGUAGE_EN = "en-us,en;q=0.5";
    public static final String LANGUAGE_ZH = "zh-cn,zh;q=0.5";

    public static String getStrLanguage() {
        // Reads the JVM default locale; e.g. "fr" matches neither constant and becomes "zh".
        String strLanguage = Locale.getDefault().getLanguage();
        if (LANGUAGE_ZH_VALUE.equals(strLanguage))
            strLanguage = LANGUAGE_ZH_VALUE;
        else if (LANGUAGE_EN_VALUE.equals(strLanguage))
            strLanguage = LANGUAGE_EN_VALUE;
        else
            strLanguage = LANGUAGE_ZH_VALUE;
        return strLanguage;
    }

    public static String getStrLanguage(Context context) {
        // Same mapping as the no-argument version, but the locale comes from the context's
        // resource configuration, which can differ from the JVM default.
        String strLanguage = context.getResources().getConfiguration().locale.getLanguage();
        if (LANGUAGE_ZH_VALUE.equals(strLanguage))
            strLanguage = LANGUAGE_ZH_VALUE;
        else if (LANGUAGE_EN_VALUE.equals(strLanguage))
            strLanguage = LANGUAGE_EN_VALUE;
        else
            strLanguage = LANGUAGE_ZH_VALUE;
        return strLanguage;
    }

    public static String getLanguageCode() {
        String strLanguage = getStrLanguage();
        if (LANGUAGE_ZH_VALUE.equals(strLanguage))
            strLanguage = LANGUAGE_ZH;
        else if (LANGUAGE_EN_VALUE.equals(strLanguage))
            strLanguage = LANGUAGE_EN;
        else
            strLanguage = LANGUAGE_ZH;
        return strLanguage;
    }
}
