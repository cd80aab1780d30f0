/*
 * Builds a post from typed text and picked pictures, and sends it once every picture is on the
 * file server. Picking a picture adds a thumbnail tagged with its local path, raises the uploading
 * counter and starts the upload. The upload callbacks lower the counter and then either record the
 * uploaded file under that path or hide the thumbnail. setUploading is the one place the counter
 * changes, and it enables Post only at zero. Post sends the message content with the recorded
 * files and waits for the answer before closing.
 */
package com.tordabex.sandbox.modules.feeds.fragments;

import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.controller.contentdata.ContentDataController;
import com.caltevan.akario.model.AttachmentItem;
import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.FileContentData;
import com.caltevan.akario.model.contentdata.FileType;
import com.caltevan.akario.model.contentdata.TargetType;
import com.caltevan.common.CurrentSession;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.FeedsRequests;
import com.tordabex.sandbox.ui.fragments.FragmentMedia;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a post: text and pictures. Each picture is uploaded to the file server as soon as it is
 * picked; Post is enabled once no upload is running and sends the text and the uploaded files.
 */
public class FragmentCreateFeed extends FragmentMedia implements View.OnClickListener {

    /**
     * Uploaded pictures by local path.
     */
    private final Map<String, AttachmentItem> attachments = new LinkedHashMap<>();
    /**
     * Uploads started but not yet finished or failed; Post is enabled only while this is 0.
     */
    private int uploading = 0;
    private EditText et_content;
    private LinearLayout ll_attachments;
    private View bt_add_picture;
    private View bt_post;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_feed;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        et_content = (EditText) view.findViewById(R.id.et_content);
        ll_attachments = (LinearLayout) view.findViewById(R.id.ll_attachments);
        bt_add_picture = view.findViewById(R.id.bt_add_picture);
        bt_post = view.findViewById(R.id.bt_post);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewController.setListener(bt_add_picture, this);
        ViewController.setListener(bt_post, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_create_feed);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add_picture:
                pictureSourcePickerDialog().show();
                break;
            case R.id.bt_post:
                post();
                break;
        }
    }

    private void post() {
        String text = et_content.getText().toString().trim();
        // Text alone, pictures alone or both may be posted; with neither, only a message is shown.
        if (TextUtils.isEmpty(text) && attachments.isEmpty()) {
            SnackUtils.showSnackToast(parentView, R.string.str_empty_feed, false);
            return;
        }
        // Guests get the login prompt instead of a request.
        if (isGuestUser()) {
            showLoginAlert(null, null);
            return;
        }
        showWaitDialog();
        // Disabled until the request answers, so a second tap cannot send the post twice; onError
        // and onNetworkUnAvailable enable it again.
        bt_post.setEnabled(false);
        // The text goes as message content data in JSON form, and the attachments go in pick order
        // because the map is linked.
        FeedsRequests.postFeed(context, this,
                ContentDataController.createMessageContentData(text, null).toString(), attachments);
    }

    @Override
    protected void addNewFileAttachment(String path, String mimeType) {
        // Inflated with the row as parent only to get its layout params, then added by hand.
        ImageView thumbnail = (ImageView) LayoutInflater.from(context)
                .inflate(R.layout.item_create_feed_picture, ll_attachments, false);
        thumbnail.setImageURI(Uri.fromFile(new File(path)));
        // The path tag lets onUploadFailed find this thumbnail again.
        thumbnail.setTag(path);
        ll_attachments.addView(thumbnail);
        // Counted before the upload starts, so Post is disabled while the upload runs.
        setUploading(uploading + 1);
        sendFile(path, mimeType, TargetType.Generic, 0,
                String.valueOf(CurrentSession.getCurrentRestUserId()), FileType.Image);
    }

    private void setUploading(int count) {
        uploading = count;
        // Example: two running uploads give 2 and a disabled Post; when the second one ends the
        // count reaches 0 and Post is enabled.
        bt_post.setEnabled(uploading == 0);
    }

    @Override
    protected void handleMediaUploadProgress(FileModel fileModel) {
    }

    /**
     * The picture is shared as FileShare content: url, MIME type, file name and size.
     */
    @Override
    protected void onUploadFinished(FileModel fileModel) {
        // Counted down first, so a failed JSON build below still frees Post.
        setUploading(uploading - 1);
        UploadFileModel upload = (UploadFileModel) fileModel;
        File file = new File(upload.getFilePath());
        try {
            // The upload's url, MIME type, file name and byte size make up the file content stored
            // with the attachment.
            JSONObject json = new JSONObject()
                    .put(ContentData.SERVICE, ContentData.ContentType.TYPE_FILE.toString())
                    .put("url", upload.getUrl())
                    .put("type", upload.getMimeType())
                    .put("filename", file.getName())
                    .put("size", file.length());
            // Keyed by local path, so picking the same path twice keeps a single entry.
            attachments.put(upload.getFilePath(),
                    new AttachmentItem(upload.getFilePath(), new FileContentData(json), upload));
        } catch (JSONException e) {
            // On this failure the picture stays on screen but is not attached, and Post sends
            // without it.
            e.printStackTrace();
        }
    }

    @Override
    protected void onUploadFailed(String errorMsg, FileModel fileModel) {
        super.onUploadFailed(errorMsg, fileModel);
        // Clamped so the counter never goes below 0.
        setUploading(Math.max(0, uploading - 1));
        // The thumbnail is only hidden, not removed, and nothing is attached for it.
        ViewController.hideView(ll_attachments.findViewWithTag(fileModel.getFilePath()));
    }

    @Override
    protected void audioRecordTaskFinished() {
    }

    @Override
    public void onSuccess(String tag, Object key, JSONObject response) {
        if (FeedsRequests.TAG_POST_FEED.equals(tag)) {
            hideWaitDialog();
            // Success closes the screen; other tags are ignored.
            activity.onBackPressed();
        }
    }

    @Override
    public void onError(String tag, Object key, int errorCode, VolleyError error) {
        super.onError(tag, key, errorCode, error);
        // Post is enabled again after any failed request so the user can retry.
        bt_post.setEnabled(true);
        SnackUtils.showSnackToast(parentView, R.string.str_request_failed, false);
    }

    @Override
    public void onNetworkUnAvailable(String tag, Object key, boolean isConnectedToInternet) {
        super.onNetworkUnAvailable(tag, key, isConnectedToInternet);
        bt_post.setEnabled(true);
    }
}
