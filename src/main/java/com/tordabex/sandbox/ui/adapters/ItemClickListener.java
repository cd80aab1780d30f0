package com.tordabex.sandbox.ui.adapters;

import android.content.Context;
import android.view.View;

import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.contentdata.ContentData;
import com.tordabex.sandbox.controllers.ContentDataController;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Opens the shared content of a chat row when the view it is set on is clicked: a picture full
 * screen, a video in the player, a voice message played, a location on the map.
 */
public class ItemClickListener implements View.OnClickListener {

    private final Context context;
    private ContentData data;
    private FileModel fileModel;

    public ItemClickListener(Context context) {
        this.context = context;
    }

    public void setData(ContentData data) {
        this.data = data;
    }

    // the local copy, opened instead of the download when it is on this device
    public void setFileModel(FileModel fileModel) {
        this.fileModel = fileModel;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (context instanceof BaseActivity) {
            ContentDataController.openContentData((BaseActivity) context, data, fileModel, false);
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
