/*
 * Decides from a list of AppModel entries whether an update exists and records that version in
 * SandboxPreferences. It also hands an APK file at a given path to the system installer.
 */
package com.tordabex.sandbox.controllers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.caltevan.models.AppModel;
import com.caltevan.utils.SandboxPreferences;
import com.tordabex.sandbox.utils.AppUtils;
import com.tordabex.sandbox.utils.CollectionUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class UpdateController {

    private static String TAG = UpdateController.class.getSimpleName();

    /**
     * Check if update is available and store the available version in the preferences
     */
    public static boolean isUpdateAvailable(List<AppModel> appVersionsList, SandboxPreferences preferences) {

        // The version is stored only when one is found. Otherwise the preference keeps whatever it
        // held.
        AppModel latestAppModel = findNewVersion(appVersionsList);

        boolean isUpdateAvailable = latestAppModel != null ? true : false;

        if (isUpdateAvailable) {
            preferences.setAvailableUpdateVersion(latestAppModel.getVersion());
        }

        return isUpdateAvailable;
    }

    /**
     * check if new update is available
     *
     * @return the first android app whose version differs from the current one, or null
     */
    public static AppModel findNewVersion(List<AppModel> appVersionsList) {
        if (CollectionUtils.isEmpty(appVersionsList)) {
            return null;
        }

        // Matching is by exact string. An entry must have platform exactly "android", and any
        // version not equal to the current formatted one is returned, with no ordering between
        // versions. The first such entry in list order wins.
        String currentFormattedVersion = AppUtils.getAppFormattedVersion();

        Iterator<AppModel> iterator = appVersionsList.iterator();
        while (iterator.hasNext()) {
            AppModel appModel = iterator.next();
            if (TextUtils.equals(appModel.getPlatform(), "android")) {
                if (!TextUtils.equals(appModel.getVersion(), currentFormattedVersion)) {
                    return appModel;
                }
            }
        }
        return null;
    }

    /**
     * Method to install APK in/from the specified path
     */
    public static void installAPK(Context context, String path) {
        if (!TextUtils.isEmpty(path) && context != null) {

            File mFile = new File(path);
            // Makes the file readable by all apps (ownerOnly false) so the package installer,
            // which runs outside this app, can open it.
            mFile.setReadable(true, false);

            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the call work from any Context, not only an Activity.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setDataAndType(Uri.parse("file://" + path),
                    "application/vnd.android.package-archive");
            context.startActivity(mIntent);
        }
    }
}
