/*
 * Sends debug and error lines to Android's Log under the given tag, and a null message is logged
 * as the text "null".
 */
package com.caltevan.utils;

import android.util.Log;

/**
 * The app's logger.
 */
public class MLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
