/*
 * Shows a grid of server-supplied stock images and sets the one the user taps as their avatar or
 * background. The fragment's arguments choose the kind, and onResume asks the server for that
 * list. The response in onSuccess refills the shared images list, which the grid adapter reads
 * directly. A tap downloads the image, and the download callbacks upload the file through the
 * inherited sendFile. When the upload finishes, stale Picasso cache entries for the current user
 * are dropped, the temporary file is deleted and the screen closes.
 */
package com.tordabex.sandbox.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.contentdata.FileType;
import com.caltevan.akario.model.contentdata.TargetType;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.SandboxImageModel;
import com.caltevan.network.parsers.SandboxImagesParser;
import com.caltevan.network.volley.BstXMPPApp;
import com.caltevan.utils.FileTypeTable;
import com.caltevan.utils.ImageController;
import com.caltevan.utils.MemberAvatarController;
import com.tordabex.sandbox.Constants;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.DownloadInterface;
import com.tordabex.sandbox.controllers.DownloadController;
import com.tordabex.sandbox.controllers.MemberBackgroundController;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.SandboxImagesRequest;
import com.tordabex.sandbox.ui.adapters.SandboxImagesGridAdapter;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SandboxImagesFragment extends FragmentMedia implements AdapterView.OnItemClickListener, DownloadInterface {
    /**
     * Local copy of the downloaded image, kept after upload starts so that onUploadFinished can
     * delete it.
     */
    private File file;
    private GridView gv_images;
    private SandboxImagesGridAdapter adapter;
    /**
     * The adapter is given this same list instance in findViews, so onSuccess must change it in
     * place rather than reassign it, or the grid would keep showing the old list.
     */
    private List<SandboxImageModel> images = new ArrayList<>();
    // 2 selects avatar images, anything else background images
    private int image_type = 2;
    /**
     * Raw argument strings, turned into enums by TargetType.getType and FileType.getType only at
     * upload time; fileType also decides in onUploadFinished which cached URLs are dropped.
     */
    private String targetType;
    private Bundle bundle;
    private String fileType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, all three fields keep their defaults; with arguments but no
        // "IMAGE_TYPE" key, Bundle.getInt returns 0, which overrides the initial value.
        bundle = getArguments();
        if (bundle != null) {
            image_type = bundle.getInt("IMAGE_TYPE");
            targetType = bundle.getString("TARGET_TYPE");
            fileType = bundle.getString("file_TYPE");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sandbox_images;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        gv_images = (GridView) view.findViewById(R.id.gv_images);
        adapter = new SandboxImagesGridAdapter(context, images);
        gv_images.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        gv_images.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.str_sandbox_images);
        // The fetch runs in onResume, so the list is reloaded each time the fragment comes back to
        // the foreground; the JSONArray result arrives in onSuccess.
        if (image_type == Constants.IMAGE_TYPE_AVATAR) {
            SandboxImagesRequest.getAvatarImages(context, this);
        } else {
            SandboxImagesRequest.getBackgroundImages(context, this);
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * The adapter exists only after findViews, hence the null check.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // The position indexes the same list the adapter renders, so the tapped cell maps straight
        // to its model.
        SandboxImageModel imageModel = images.get(position);
        DownloadController.DownloadFileFromURL downloadFileFromURL = new DownloadController.DownloadFileFromURL(this, "tempImg", ".jpg");
        // The image's content URL is the download source; the task reports back through this
        // fragment's DownloadInterface methods, onDownloadStarted and then onDownloadFinish.
        NBSAsyncTaskInstrumentation.execute(downloadFileFromURL, imageModel.getContent());
        NBSEventTraceEngine.onItemClickExit();
    }

    @Override
    public void onSuccess(String tag, Object object, JSONArray response) {
        // Both tags get the same handling. The list is cleared before adding, so a repeat fetch
        // from onResume replaces entries instead of duplicating them. Other tags are ignored.
        if ("TAG_AVATAR_IMAGES".equals(tag) || "TAG_BACKGROUND_IMAGES".equals(tag)) {
            images.clear();
            images.addAll(SandboxImagesParser.getParsedImages(response));
            refreshAdapter();
        }
    }

    @Override
    public void onSuccess(String tag, Object object, String response) {

    }

    @Override
    public void onSuccess(String tag, Object object, JSONObject response) {

    }


    @Override
    public void onDownloadStarted() {
        // The wait dialog stays up through the download and the upload; it is dismissed in
        // onDownloadFinish on failure, in onUploadFailed or in onUploadFinished.
        if(image_type == Constants.IMAGE_TYPE_AVATAR) {
            showWaitDialog(R.string.str_setting_avatar);
        } else {
            showWaitDialog(R.string.str_setting_cover);
        }
    }

    @Override
    public void onDownloading(int progress) {

    }

    @Override
    public void onDownloadFinish(String filePath) {
        // A null path means the download produced no file, so the screen closes and the user is
        // told.
        if (filePath == null) {
            activity.onBackPressed();
            hideWaitDialog();
            SnackUtils.showSnackToast(parentView, R.string.attachment_upload_failed, false);
        } else {
            file = new File(filePath);
            // Makes the file readable by all users, not only the owner (the second argument is
            // ownerOnly).
            file.setReadable(true, false);
            // The "jpg" MIME entry matches the ".jpg" extension given when the download task was
            // created.
            String fileMimeType = FileTypeTable.imageMimeTypeMap.get("jpg");
            // The owner is the current user's REST id as a string; the result comes back through
            // onUploadFinished or onUploadFailed.
            sendFile(filePath, fileMimeType, TargetType.getType(targetType), Integer.valueOf(0), String.valueOf(CurrentSession.getCurrentRestUserId()), FileType.getType(fileType));
        }
    }

    @Override
    public void onDownloadFinish(Bitmap downloadedBitmap) {

    }

    @Override
    protected void addNewFileAttachment(String fileMediaUrl, String fileMimeType) {

    }

    @Override
    protected void handleMediaUploadProgress(FileModel fileModel) {

    }

    @Override
    protected void onUploadFailed(String errorMsg, FileModel model) {
        super.onUploadFailed(errorMsg, model);
        hideWaitDialog();
    }

    @Override
    protected void onUploadFinished(FileModel model) {
        // Picasso caches by URL, so the user's image URLs must be invalidated or the old picture
        // keeps showing. A background has one size to invalidate; an avatar has three (medium,
        // small and large).
        if (fileType.equals(FileType.Background.toString())) {
            Picasso picasso = ImageController.getImageLoader(BstXMPPApp.getInstance());
            picasso.invalidate(MemberBackgroundController.largeUrl(CurrentSession.getCurrentRestUserId()));
        } else {
            Picasso picasso = ImageController.getImageLoader(BstXMPPApp.getInstance());
            picasso.invalidate(MemberAvatarController.mediumUrl(CurrentSession.getCurrentRestUserId()));
            picasso.invalidate(MemberAvatarController.smallUrl(CurrentSession.getCurrentRestUserId()));
            picasso.invalidate(MemberAvatarController.largeUrl(CurrentSession.getCurrentRestUserId()));
        }
        // The temporary download is removed only after a successful upload.
        if(file != null)
            file.delete();
        hideWaitDialog();
        activity.onBackPressed();
    }

    @Override
    protected void audioRecordTaskFinished() {
        hideWaitDialog();
    }

}
