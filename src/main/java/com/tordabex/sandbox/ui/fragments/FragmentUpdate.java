/*
 * Checks the server for a newer build of the app, downloads its APK and offers to install it.
 * onCreate reads the running version and the stored update flag. onResume sends
 * UpdateRequest.checkUpdates and shows a wait dialog, and the TAG_CHECK_UPDATES answer fills
 * newVersionModel, saves the flag and redraws through refreshUI. The single button then reopens
 * the install dialog for a readable cached APK, starts a DownloadFileFromURL task, or checks
 * again. Download callbacks rewrite the button label and store the file path in preferences, and
 * isDownloading makes onBackPressed ask before leaving mid-download.
 */
package com.tordabex.sandbox.ui.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltevan.models.AppModel;
import com.caltevan.network.parsers.AppParser;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.DownloadInterface;
import com.tordabex.sandbox.controllers.DownloadController;
import com.tordabex.sandbox.controllers.UpdateController;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.UpdateRequest;
import com.tordabex.sandbox.ui.views.BasicMemberView;
import com.tordabex.sandbox.utils.AppUtils;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * this screen handles app update.
 */

public class FragmentUpdate extends BaseFragment implements View.OnClickListener, DownloadInterface {

    //region views
    private BasicMemberView bmv_header;
    private TextView tv_desc;
    private Button bt_update;
    //endregion

    // region variables
    private String currentVersion;
    private String currentVersionString;
    /**
     * Read from preferences in onCreate, then set by each check's answer.
     */
    private boolean isNewVersionAvailable = false;
    /**
     * Holds the parsed list from the latest check; it is cleared and refilled on each answer,
     * never appended to.
     */
    private List<AppModel> apps = new ArrayList<>();
    /**
     * Stays null until a check in this fragment's life finds a newer version; it is not restored
     * from preferences, so after a restart only the saved flag and version string describe the
     * update.
     */
    private AppModel newVersionModel = null;
    /**
     * Set both when the click starts the task and in onDownloadStarted, and cleared when the
     * download finishes or the user stops it.
     */
    private boolean isDownloading = false;
    /**
     * Kept so the stop dialog can cancel the running task.
     */
    private DownloadController.DownloadFileFromURL downloader;
    //endregion

    public FragmentUpdate() {
    }

    //region overridden methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The formatted version feeds both the header line and the new-version message in
        // refreshUI.
        currentVersion = AppUtils.getAppFormattedVersion();
        currentVersionString = getString(R.string.str_version, currentVersion);
        isNewVersionAvailable = sandboxPreferences.isUpdateAvailable();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_update;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is asynchronous, so refreshUI below first draws the state from preferences,
        // and the answer redraws it later.
        UpdateRequest.checkUpdates(context, this, AppUtils.getAppFormattedVersion(), "xiehe");
        showWaitDialog();
        setTitle(R.string.str_update);
        refreshUI();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only while a download runs, after opening the stop dialog; otherwise it
        // returns false.
        boolean isForceStop = false;
        if (isDownloading) {
            isForceStop = true;
            showStopDownloadDialog();
        }
        return isForceStop;
    }

    @Override
    protected void findViews(View v) {
        super.findViews(v);
        bmv_header = (BasicMemberView) v.findViewById(R.id.bmv_header);
        tv_desc = (TextView) v.findViewById(R.id.tv_desc);
        bt_update = (Button) v.findViewById(R.id.bt_update);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewsController.setClickListener(bt_update, this);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onSuccess(String tag, Object extraData, JSONObject response) {

    }

    @Override
    public void onSuccess(String tag, Object extraData, JSONArray response) {
        // Answers with any other tag are ignored and leave the wait dialog showing.
        if ("TAG_CHECK_UPDATES".equals(tag)) {
            apps.clear();
            apps.addAll(AppParser.parseApps(response));
            // The field and the stored preference follow the same test, whether findNewVersion
            // returned a model, so both stay in step.
            newVersionModel = UpdateController.findNewVersion(apps);
            isNewVersionAvailable = newVersionModel != null;
            sandboxPreferences.setIsUpdateAvailable(newVersionModel != null);
            refreshUI();
            hideWaitDialog();
        }
    }

    @Override
    public void onSuccess(String tag, Object extraData, String response) {

    }

    @Override
    public void onDownloadStarted() {
        isDownloading = true;
        // Progress starts at "0" in the label until onDownloading reports.
        bt_update.setText(getString(R.string.str_downloading_with_value, "0"));
    }

    @Override
    public void onDownloading(int progress) {
        // The progress number is turned into text and placed in the downloading label, so 45 gives
        // that label with 45 filled in.
        bt_update.setText(getString(R.string.str_downloading_with_value, String.valueOf(progress)));
    }

    @Override
    public void onDownloadFinish(String filePath) {
        bt_update.setText(R.string.str_install);
        // A null path and an unreadable file both take the failure branch.
        File file = filePath == null ? null : new File(filePath);
        if (file != null && file.canRead()) {
            bt_update.setText(R.string.str_install);
            sandboxPreferences.setUpdatePath(filePath);
            // Storing the path lets a later click skip the download: isFileAlreadyDownloaded finds
            // it and reopens this dialog.
            showUpdatePopup(filePath);
        } else {
            bt_update.setText(R.string.button_download);
            // An empty stored path makes isFileAlreadyDownloaded return false, so the next click
            // downloads again.
            sandboxPreferences.setUpdatePath("");
            SnackUtils.showSnackToast(parentView, R.string.str_download_failed, true);
        }
        isDownloading = false;
    }

    @Override
    public void onDownloadFinish(Bitmap downloadedBitmap) {

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.bt_update:
                // The cached file is tried first, so a readable APK for the found version is
                // installed without a new download.
                if (isFileAlreadyDownloaded()) {
                    showUpdatePopup(sandboxPreferences.getUpdatePath());
                } else {
                    // Both are needed; after a restart the flag can be true from preferences while
                    // the model is still null, which falls to a fresh check.
                    if (isNewVersionAvailable && newVersionModel != null) {
                        //download new version
                        if (isDownloading) {
                            // A second click during a download only shows a message and starts no
                            // second task.
                            SnackUtils.showSnackToast(parentView, R.string.str_downloading, true);
                        } else {
                            // isFileAlreadyDownloaded later expects the name app_name string +
                            // version + ".apk", so the cache is found only if the downloader names
                            // the file that way.
                            downloader = new DownloadController.DownloadFileFromURL(this, getString(R.string.app_name) + newVersionModel.getVersion(), "apk");
                            String[] urls = {newVersionModel.getUrl()};
                            // Tasks that are AsyncTasks start through
                            // NBSAsyncTaskInstrumentation.execute; others use their own execute.
                            if (downloader instanceof AsyncTask) {
                                NBSAsyncTaskInstrumentation.execute(downloader, urls);
                            } else {
                                downloader.execute(urls);
                            }
                            // Set here, before the task reports back, so a quick second click
                            // already sees a download in progress.
                            isDownloading = true;
                            bt_update.setText(R.string.str_downloading);
                        }
                    } else {
                        //check updates
                        UpdateRequest.checkUpdates(context, this, AppUtils.getAppFormattedVersion(), "xiehe");
                        showWaitDialog();
                    }
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    //endregion

    //region private methods
    private void refreshUI() {
        // Only the header is null-checked; tv_desc and bt_update are used directly below.
        if (bmv_header != null) {
            bmv_header.setDesc(currentVersionString);
            bmv_header.setUserAvatar(R.mipmap.ic_launcher);
        }
        // Three states: a found version with Download or Install, a flag from preferences with
        // only the saved version shown, or no update.
        if (isNewVersionAvailable && newVersionModel != null) {
            tv_desc.setText(getString(R.string.str_new_version_message, currentVersion, newVersionModel.getVersion()));
            // Matches by substring: a stored path containing version 2.1 shows Install, any other
            // path shows Download.
            if (sandboxPreferences.getUpdatePath().contains(newVersionModel.getVersion())) {
                bt_update.setText(R.string.str_install);
            } else {
                bt_update.setText(R.string.button_download);
            }
        } else {
            bt_update.setText(R.string.str_check_updates);
            bt_update.setText(R.string.str_check_updates);
            // Reached when preferences say an update exists but this fragment has not yet received
            // a model, so the message uses the saved version string.
            if (isNewVersionAvailable) {
                tv_desc.setText(getString(R.string.str_new_version_message, currentVersion, sandboxPreferences.getAvailableUPdateVersion()));
            } else {
                tv_desc.setText(R.string.str_no_new_version_message);
            }
        }
    }

    /**
     * Returns true only when a version is known, a path is stored, its file name equals app_name +
     * version + ".apk" and the file can be read.
     */
    private boolean isFileAlreadyDownloaded() {
        boolean isExists = false;
        String fileName = sandboxPreferences.getUpdatePath();
        // Before a check answers, newVersionModel is null and this always returns false.
        if (newVersionModel != null && !TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file != null) {
                String realName = file.getName();
                if (!TextUtils.isEmpty(realName) && realName.equals(getString(R.string.app_name) + newVersionModel.getVersion() + ".apk") && file.canRead()) {
                    isExists = true;
                }
            }
        }
        return isExists;
    }

    /**
     * fileName is captured by the positive button, which hands it to UpdateController.installAPK.
     */
    private void showUpdatePopup(final String fileName) {
        AlertDialog.Builder builder = createMessageDialog(activity, R.string.str_update_message, R.string.str_update);
        builder.setPositiveButton(R.string.str_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UpdateController.installAPK(context, fileName);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showStopDownloadDialog() {
        // Built directly with the SandboxDialogBox style, not through createMessageDialog as in
        // showUpdatePopup.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SandboxDialogBox);
        builder.setMessage(R.string.str_cancel_download_message);
        builder.setTitle(R.string.str_alert);
        builder.setPositiveButton(R.string.str_stop_go_back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (downloader != null) {
                            // cancel(true) lets the running task be interrupted.
                            downloader.cancel(true);
                        }
                        // Cleared before activity.onBackPressed so this fragment's onBackPressed
                        // returns false if it is asked again.
                        isDownloading = false;
                        activity.onBackPressed();
                    }
                })
                .setNegativeButton(R.string.str_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
        builder.show();
    }
    //endregion

}
