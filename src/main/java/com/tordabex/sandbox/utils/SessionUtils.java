/*
 * Exposes the current session's guest-user check to app code.
 */
package com.tordabex.sandbox.utils;

import android.content.Context;

import com.caltevan.common.CurrentSession;

public class SessionUtils {

    public static boolean isGuestUser(Context context) {
        return CurrentSession.isGuestUser(context);
    }
}
