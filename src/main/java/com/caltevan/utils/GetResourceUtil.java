package com.caltevan.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.caltevan.network.volley.BstXMPPApp;
import com.tordabex.sandbox.network.networkUtils.LanguageController;

public class GetResourceUtil {

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static int getDimenPx(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * "zh" or "en", for Accept-Language and xml:lang: the app's language (BstXMPPApp puts the one
     * chosen in the settings on its resources), else the device's.
     */
    public static String getLanguageStr() {
        Context app = BstXMPPApp.getInstance();
        return app != null ? LanguageController.getStrLanguage(app) : LanguageController.getStrLanguage();
    }
}
