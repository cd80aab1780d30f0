package com.caltevan.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    /**
     * The phone's IMEI, or null without telephony. Throws SecurityException where the app may not
     * read it (callers catch that).
     */
    public static String getDeviceIMEI(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : manager.getDeviceId();
    }
}
