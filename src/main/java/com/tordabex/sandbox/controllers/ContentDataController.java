/*
 * Opens a chat content item according to its runtime type: push-to-talk and file content go to
 * MediaController, location content starts LocationActivity, and any other type is ignored.
 */
package com.tordabex.sandbox.controllers;

import android.content.Intent;

import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.FileContentData;
import com.caltevan.akario.model.contentdata.LocationContentData;
import com.caltevan.akario.model.contentdata.PushToTalkContentData;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.ui.activities.LocationActivity;

public class ContentDataController
{
    public static void openContentData(BaseActivity baseActivity, ContentData contentData, FileModel fileModel, boolean removeFromCache)
    {
        // A null activity leaves nothing to open from, so the call returns without doing anything.
        if (baseActivity == null)
            return;
        
        // Push-to-talk content is tested first and takes the same media path as file content.
        if (contentData instanceof PushToTalkContentData)
        {
            MediaController.openFileContentData(contentData, fileModel, baseActivity);
        }
        else if (contentData instanceof FileContentData)
        {
            MediaController.openFileContentData(contentData, fileModel, baseActivity);
        }
        else if(contentData instanceof LocationContentData)
        {
            Intent intent = new Intent(baseActivity, LocationActivity.class);
            // The receiving activity must read the same "location_result" key to get this content
            // back.
            intent.putExtra("location_result", contentData);
            baseActivity.startActivity(intent);
        }
    }
}
