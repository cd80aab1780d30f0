/*
 * Abstract base for screens that add media files and upload them. A file arrives in one of three
 * ways: a camera capture written to captureUri, a gallery pick, or a push-to-talk recording
 * delivered through sendFileHandler. A gallery pick that is not a file URI is first copied into
 * the cache, and every route ends in addNewFileAttachment with a local path and a MIME type. The
 * subclass decides what to do with the file and can call sendFile, which streams a multipart
 * upload on the thread pool. Progress, success and failure return through the abstract callbacks,
 * but only while the fragment is still added.
 */
package com.tordabex.sandbox.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.InstanceModel;
import com.caltevan.akario.model.contentdata.FileType;
import com.caltevan.akario.model.contentdata.TargetType;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.FileTypeTable;
import com.caltevan.utils.RequestHeaderUtils;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.MediaController;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the screens that pick or record media and upload it: the picture and video source
 * pickers (camera or gallery), the push-to-talk result handler and the file-server upload.
 * Upload: POST multipart/form-data to the instance's file server URL with the default headers,
 * fields target_type, target_id, owner_id, file_type and the part "file"; the answer
 * {"id": fileid} makes the download URL the instance's file download URL + fileid.
 */
public abstract class FragmentMedia extends BaseFragment {

    /**
     * Request codes that tell image and video gallery picks apart in onActivityResult; camera
     * results use MediaController's codes instead.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 300;
    private static final int PICK_VIDEO_REQUEST_CODE = 400;
    /**
     * Separates every part of the multipart body; the same string is declared in the Content-Type
     * header.
     */
    private static final String BOUNDARY = "----SandboxUploadBoundary";
    private static final String STATE_CAPTURE_URI = "capture_uri";

    // where the camera writes the capture
    private Uri captureUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored so that a camera result delivered after the fragment is recreated still
            // finds the path the camera wrote to.
            captureUri = savedInstanceState.getParcelable(STATE_CAPTURE_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAPTURE_URI, captureUri);
    }

    /**
     * Gets the push-to-talk recording from AudioRecordTask.
     */
    protected final Handler sendFileHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // An attachment is added only for a result command that carries a String path, but
            // audioRecordTaskFinished runs for every message.
            if (msg.what == XMPPConstants.CMD_AUDIO_RECORD_RESULT && msg.obj instanceof String) {
                addNewFileAttachment((String) msg.obj, FileTypeTable.audioMimeTypeMap.get("mp4"));
            }
            audioRecordTaskFinished();
            return true;
        }
    });

    /**
     * A picked, captured or recorded file, with its MIME type, is ready to be sent.
     */
    protected abstract void addNewFileAttachment(String path, String mimeType);

    /**
     * Runs on the main thread after fileModel's progress has been updated, and only while the
     * fragment is added.
     */
    protected abstract void handleMediaUploadProgress(FileModel fileModel);

    /**
     * Runs on the main thread with the model's download URL already set.
     */
    protected abstract void onUploadFinished(FileModel fileModel);

    /**
     * Called once for each message sendFileHandler receives, whether or not a recording path came
     * with it.
     */
    protected abstract void audioRecordTaskFinished();

    /**
     * errorMsg is the server's response body or the exception message, and it may be null; this
     * default ignores it and shows a generic snackbar.
     */
    protected void onUploadFailed(String errorMsg, FileModel fileModel) {
        SnackUtils.showSnackToast(parentView, R.string.upload_fail, false);
    }

    protected AlertDialog pictureSourcePickerDialog() {
        return sourcePickerDialog(R.string.str_picture_source, MediaController.MEDIA_TYPE_IMAGE);
    }

    protected AlertDialog videoSourcePickerDialog() {
        return sourcePickerDialog(R.string.str_video_source, MediaController.MEDIA_TYPE_VIDEO);
    }

    // camera first, then the gallery
    private AlertDialog sourcePickerDialog(int titleRes, final int mediaType) {
        // The media type selects the first item's label, the camera call, the gallery MIME filter
        // and the request code.
        final boolean image = mediaType == MediaController.MEDIA_TYPE_IMAGE;
        String[] items = {getString(image ? R.string.str_take_photo : R.string.str_record_video),
                getString(R.string.str_choose_from_gallery)};
        return new AlertDialog.Builder(activity, R.style.SandboxDialogBox)
                .setTitle(titleRes)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the camera item and 1 is the gallery item, following the
                        // order of items above.
                        if (which == 0) {
                            // Keeps the URI MediaController returns so that onActivityResult can
                            // read the capture from it.
                            captureUri = image ? MediaController.requestPictureFromCamera(FragmentMedia.this)
                                    : MediaController.requestVideoFromCamera(FragmentMedia.this);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType(image ? "image/*" : "video/*");
                            startActivityForResult(intent, image ? PICK_IMAGE_REQUEST_CODE : PICK_VIDEO_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results add nothing and leave captureUri unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A capture is read from the stored captureUri rather than from the result intent, and its
        // MIME type comes from the jpg or mp4 table entry.
        if (requestCode == MediaController.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && captureUri != null) {
            addNewFileAttachment(captureUri.getPath(), FileTypeTable.imageMimeTypeMap.get("jpg"));
        } else if (requestCode == MediaController.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE && captureUri != null) {
            addNewFileAttachment(captureUri.getPath(), FileTypeTable.videoMimeTypeMap.get("mp4"));
        } else if ((requestCode == PICK_IMAGE_REQUEST_CODE || requestCode == PICK_VIDEO_REQUEST_CODE)
                && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The resolver can return null here; in that case the request code picks the jpg or
            // mp4 type as a fallback.
            String mimeType = context.getContentResolver().getType(uri);
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = requestCode == PICK_IMAGE_REQUEST_CODE ? FileTypeTable.imageMimeTypeMap.get("jpg")
                        : FileTypeTable.videoMimeTypeMap.get("mp4");
            }
            // A file URI already has a usable path. Any other scheme is copied into the cache, and
            // a failed copy returns null, so nothing is added.
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri, mimeType);
            if (path != null) {
                addNewFileAttachment(path, mimeType);
            }
        }
    }

    // a gallery item may be a content URI only: its bytes are copied to a cache file
    private String copyToCache(Uri uri, String mimeType) {
        // The extension can be null, and then the file gets no extension. "image/png", for
        // example, gives media_<millis>.png.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        File file = new File(context.getCacheDir(), "media_" + System.currentTimeMillis()
                + (extension == null ? "" : "." + extension));
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out, null);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // The copy stays in the cache directory; this method does not delete it.
            return file.getAbsolutePath();
        } catch (Exception e) {
            XMPPServiceController.printStackTrace(e);
            return null;
        }
    }

    /**
     * Uploads the file in the background; progress, success and failure come back on the main
     * thread as long as the screen is still there.
     */
    protected void sendFile(String path, String mimeType, TargetType targetType, Integer targetId, String ownerId,
                            FileType fileType) {
        UploadFileModel fileModel = new UploadFileModel(path, mimeType);
        // THREAD_POOL_EXECUTOR lets several uploads run at once instead of one after another on
        // AsyncTask's default serial executor.
        new UploadTask(fileModel, targetType, targetId, ownerId, fileType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Copies in 8192-byte chunks until end of stream. progressTask is null for the cache copy and
     * for reading the response, so only the upload body counts toward progress.
     */
    private static void copy(InputStream in, OutputStream out, UploadTask progressTask) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            if (progressTask != null) {
                progressTask.onWritten(read);
            }
        }
    }

    /**
     * A file being uploaded: its local path and MIME type, the progress in percent and, once
     * uploaded, its download URL.
     */
    public static class UploadFileModel extends FileModel {

        /**
         * The MIME type sent in the file part's Content-Type header.
         */
        private final String mimeType;
        private String url;
        private int progress;

        public UploadFileModel(String path, String mimeType) {
            setFilePath(path);
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getUrl() {
            return url;
        }

        public int getProgress() {
            return progress;
        }
    }

    /**
     * A non-static inner class so it can call the fragment's callbacks and isAdded(). It returns
     * the download URL, or null with error set.
     */
    private class UploadTask extends AsyncTask<Void, Integer, String> {

        private final UploadFileModel fileModel;
        private final TargetType targetType;
        private final Integer targetId;
        private final String ownerId;
        private final FileType fileType;
        private final Map<String, String> headers;
        /**
         * Bytes in the file and bytes of it written so far; together they give the percentage in
         * onWritten.
         */
        private long total;
        private long written;
        private String error;

        UploadTask(UploadFileModel fileModel, TargetType targetType, Integer targetId, String ownerId, FileType fileType) {
            this.fileModel = fileModel;
            this.targetType = targetType;
            this.targetId = targetId;
            this.ownerId = ownerId;
            this.fileType = fileType;
            // The headers are built in the constructor, on the thread that calls sendFile, before
            // the background work starts.
            this.headers = RequestHeaderUtils.createDefaultHeaders(context);
        }

        // progress is published when the percentage changes
        void onWritten(int count) {
            // A percentage is published only when it changes. With total 1000, going from 495 to
            // 505 written moves 49 to 50 and publishes 50, while 500 to 504 stays at 50 and
            // publishes nothing. An empty file never publishes.
            int before = total > 0 ? (int) (written * 100 / total) : 0;
            written += count;
            int after = total > 0 ? (int) (written * 100 / total) : 0;
            if (after != before) {
                publishProgress(after);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            File file = new File(fileModel.getFilePath());
            // File.length() returns 0 for a missing file; the FileInputStream below then throws,
            // and the catch reports the failure.
            total = file.length();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(InstanceModel.getInstance().getFileServerUrl()).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                // In chunked mode the body is sent as it is written instead of being buffered
                // whole, so memory stays bounded and progress follows the real upload.
                connection.setChunkedStreamingMode(8192);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                // Set after the default headers, so it replaces any Content-Type they contained.
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                OutputStream out = connection.getOutputStream();
                // writeField skips a null value, so a field with no value is left out of the body
                // entirely.
                writeField(out, "target_type", targetType == null ? null : targetType.toString());
                writeField(out, "target_id", targetId == null ? null : String.valueOf(targetId));
                writeField(out, "owner_id", ownerId);
                writeField(out, "file_type", fileType == null ? null : fileType.toString());
                // Header of the file part; the filename is the local file's name.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: " + fileModel.getMimeType() + "\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out, this);
                } finally {
                    in.close();
                }
                // The closing boundary, with its trailing "--", ends the body and must follow the
                // file bytes.
                out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                out.close();

                // Blocks until the server answers.
                int code = connection.getResponseCode();
                boolean ok = code >= 200 && code < 300;
                // A 2xx answer is read from the input stream and any other from the error stream,
                // which can be null.
                InputStream body = ok ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                if (body != null) {
                    copy(body, response, null);
                    body.close();
                }
                connection.disconnect();
                if (!ok) {
                    // For a non-2xx status the response body becomes the error text passed to
                    // onUploadFailed.
                    error = response.toString("UTF-8");
                    return null;
                }
                // A body that is not JSON, or has no "id", throws JSONException, and the catch
                // turns that into a failure.
                String fileId = new JSONObject(response.toString("UTF-8")).getString("id");
                // The id is appended to the download base URL exactly as returned, with no
                // separator added.
                return InstanceModel.getInstance().getFileDownloadUrl() + fileId;
            } catch (Exception e) {
                XMPPServiceController.printStackTrace(e);
                error = e.getMessage();
                return null;
            }
        }

        private void writeField(OutputStream out, String name, String value) throws IOException {
            if (value != null) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                        + value + "\r\n").getBytes("UTF-8"));
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Progress is stored on the model even after the fragment is detached, but the
            // callback runs only while it is added.
            fileModel.progress = values[0];
            if (isAdded()) {
                handleMediaUploadProgress(fileModel);
            }
        }

        @Override
        protected void onPostExecute(String url) {
            // After detachment the result is dropped: url is not set and neither callback runs.
            if (!isAdded()) {
                return;
            }
            // A null result means failure, and error then holds the server body or the exception
            // message.
            if (url == null) {
                onUploadFailed(error, fileModel);
            } else {
                fileModel.url = url;
                onUploadFinished(fileModel);
            }
        }
    }
}
