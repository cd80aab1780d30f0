/*
 * Shows short or long toasts from a string resource or a plain text, and skips the call when no
 * context is given.
 */
package com.caltevan.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts that do nothing without a context.
 */
public class ToastUtil {

    public static void showToastShort(Context context, int resId) {
        if (context != null) {
            // The int form is read as a string resource id, so resId must name a string.
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastShort(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastLong(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }
}
