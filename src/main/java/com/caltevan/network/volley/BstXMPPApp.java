package com.caltevan.network.volley;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.caltevan.akario.model.contentdata.LanguageType;
import com.caltevan.utils.BstXMPPPreferences;

import java.util.Locale;

/**
 * Application base: holds the running instance and applies the stored language.
 */
public class BstXMPPApp extends Application {

    protected static BstXMPPApp mInstance;

    public static BstXMPPApp getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        applyLanguage(this);
    }

    /**
     * Puts the language chosen in the settings (BstXMPPPreferences) on the context's resources;
     * activities call it before inflating, so a recreate shows the new language.
     */
    public static void applyLanguage(Context context) {
        LanguageType type = BstXMPPPreferences.getInstance(context).getLanguageType();
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(type == LanguageType.ENGLISH ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
