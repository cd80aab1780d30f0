/*
 * Shows Material Snackbars anchored to a given view, either an error with a fallback message or a
 * plain message with a short or long duration.
 */
package com.tordabex.sandbox.network.networkUtils;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.caltevan.utils.StringUtil;

public class SnackUtils {

    public static void showErrorSnackBar(Context context, View parentLayout, Object object, int msg) {
        String errorMessage = null;
        // Only a String object is used as the message; any other type, including null, falls
        // through to the resource msg.
        if (object instanceof String) {
            errorMessage = (String) object;
        }
        if (errorMessage == null && context != null)
            errorMessage = context.getString(msg);
        Snackbar snackbar = Snackbar
                .make(parentLayout, errorMessage, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    public static void showSnackToast(View parentLayout ,String msg, boolean isLong) {

        // No Snackbar appears when parentLayout is null or StringUtil.isNull reports the text as
        // empty.
        if (parentLayout != null && !StringUtil.isNull(msg)) {

            int displayTime = Snackbar.LENGTH_SHORT;
            if (isLong) {
                displayTime = Snackbar.LENGTH_LONG;
            }

            Snackbar snackbar = Snackbar.make(parentLayout, msg, displayTime);
            snackbar.show();
        }
    }

    /**
     * msg here is a string resource id that Snackbar.make resolves through the view's resources.
     */
    public static void showSnackToast(View parentLayout ,int msg, boolean isLong){
        if(parentLayout!=null&&!StringUtil.isNull(msg)){
            int displayTime = Snackbar.LENGTH_SHORT;
            if (isLong) {
                displayTime = Snackbar.LENGTH_LONG;
            }
            Snackbar snackbar = Snackbar.make(parentLayout, msg, displayTime);
            snackbar.show();
        }
    }
}
