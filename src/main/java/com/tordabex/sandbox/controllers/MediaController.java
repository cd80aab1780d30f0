/*
 * Helps screens capture, classify and open media. Camera capture builds a timestamped target file
 * under a shared Pictures/Sandbox directory, starts the system camera from an Activity or support
 * Fragment with a request code, and returns the file Uri the caller keeps for the result.
 * MIME-type checks against FileTypeTable drive the play-icon helpers. openFileContentData routes
 * an attachment to push-to-talk, an image fragment, the video player or a web view.
 * getDurationString formats playback lengths as minutes and seconds.
 */
package com.tordabex.sandbox.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.controller.FileModelController;
import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.FileContentData;
import com.caltevan.akario.model.contentdata.PushToTalkContentData;
import com.caltevan.utils.FileTypeTable;
import com.caltevan.utils.StringUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.activities.PlayVideoActivity;
import com.tordabex.sandbox.ui.fragments.FragmentShowMedia;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Media controller
 *
 */
public class MediaController {


    private static final String SANDBOX = "Sandbox";

    /**
     * Shared formatter for file-name stamps. Names have one-second resolution, so two captures of
     * the same type within one second get the same path.
     */
    private static final SimpleDateFormat fileNameTimeStamp        = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);

    //request code for media files
    public static final int           CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int           CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;

    /**
     * Resolved once when the class loads: a Sandbox folder inside the public Pictures directory of
     * external storage, used for both images and videos.
     */
    private static final File mediaStorageDir = new File(
            Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), SANDBOX);

    // media type for retrieving file path
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    // request picture
    public static final String REQUEST_PICTURE = "picture";
    // request video
    public static final String REQUEST_VIDEO = "video";

    /**
     * Create a file Uri for saving an image or video
     */
    public static Uri getOutputMediaFileUri(int type){
        // Gives null rather than a Uri when getOutputMediaFile returns null, so callers must check
        // before using the result.
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Create a File for saving an image or video
     */
    public static File getOutputMediaFile(int type) {

        // Creates the directory on first use. If the directory is missing and mkdirs fails, or the
        // type is neither media constant, the method returns null. Only a path is produced; the
        // camera app writes the file itself.
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {

            // Create a media file name
            String timeStamp = fileNameTimeStamp.format(new Date());
            File mediaFile;
            // For example, an image request yields Pictures/Sandbox/IMG_<yyyyMMdd_HHmmss>.jpg, and
            // a video request yields the same form with VID_ and .mp4.
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                        "IMG_" + timeStamp + ".jpg");
            } else if (type == MEDIA_TYPE_VIDEO) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                        "VID_" + timeStamp + ".mp4");
            } else {
                return null;
            }

            XMPPServiceController.showLog("Expected File: " + mediaFile.getPath());
            return mediaFile;
        }
        return null;
    }

    public static Uri requestPictureFromCamera(Object invoker) {

        // create Intent to take a picture and return control to the calling application
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The Uri goes in as EXTRA_OUTPUT so the camera writes the picture to that file. The same
        // Uri is returned so the caller can find the picture when the result for
        // CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE arrives.
        Uri fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name

        // start the image capture Intent
        if (invoker instanceof Activity) {
            ((Activity) invoker).startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } else if (invoker instanceof Fragment) {
            ((Fragment) invoker).startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        // Returned even when invoker is neither an Activity nor a support Fragment and no camera
        // was started.
        return fileUri;
    }



    public static Uri requestVideoFromCamera(Object invoker) {

        // create new Intent
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        Uri fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);  // create a file to save the video
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);  // set the video file name

        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // set the video quality to high
        // Size cap in bytes: 20971520 = 20 × 1024 × 1024, that is 20 MiB.
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 20971520L);

        // Duration cap in seconds, so recording stops after one minute.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);

        if (invoker instanceof Activity) {
            ((Activity) invoker).startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        } else if (invoker instanceof Fragment) {
            ((Fragment) invoker).startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        }

        // As with pictures, the caller matches the result by CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE
        // and reads the video from this Uri.
        return fileUri;
    }



    /**
     * Only audio MIME types do anything. They are handed to the library's MediaController, which
     * is written out in full because it shares this class's simple name. Every other type returns
     * without action.
     */
    public static void openMediaFile(FileModel fileModel, FileContentData fileContentData,
                                      Context context) {
        int mediaType =
                FileModelController.getMediaFileTypeFromMIME(fileContentData.getType());

        switch(mediaType) {
        case FileModelController.MEDIA_AUDIO : { // push to talk
            com.caltevan.akario.controller.MediaController.openPushToTalk(fileModel,
                                                                     fileContentData,
                                                                     context);
            return;
        }

        default:
            return;
        }
    }

    /**
     * The int and long overloads only widen to double, so all three share one formatter.
     */
    public static String getDurationString(int milliseconds) {
        return getDurationString((double)milliseconds);
    }

    public static String getDurationString(long milliseconds) {
        return getDurationString((double)milliseconds);
    }

    // format a duration in milliseconds as m:ss
    public static String getDurationString(double milliseconds) {


        double secondsDouble = milliseconds;

        // Rounds up to whole seconds, so any partial second counts. 61001 ms becomes 62 s,
        // formatted as "1:02", and 0 gives "0:00".
        secondsDouble = Math.ceil(secondsDouble/1000);

        int seconds = (int)secondsDouble;

        StringBuffer buffer = new StringBuffer();

        // Minutes are not wrapped into hours: 3600000 ms gives "60:00".
        int minuteValue = seconds / 60;
        buffer.append(minuteValue+":");

        int secondsValue = seconds - 60 * minuteValue;
        // Pads single-digit seconds, so 65 s reads "1:05" rather than "1:5".
        if (secondsValue < 10) {
            buffer.append("0"+secondsValue);
        } else {
            buffer.append(secondsValue);
        }


        return buffer.toString();
    }


    // set play video view icon
    public static boolean setVideoPlayView(ImageView view, ContentData fileData, int videoPlayId) {
        // first, set to not playable
        boolean play = false;

        // Resource id 0 clears the image. The icon shows only for a FileContentData whose type is
        // a value of videoMimeTypeMap, and the return value tells the caller whether playback
        // applies.
        if (fileData == null) {
            view.setImageResource(0);
        } else if (fileData instanceof FileContentData) {
            if (FileTypeTable.videoMimeTypeMap.containsValue(((FileContentData)fileData).getType())) {
                // set view to visible
                view.setImageResource(videoPlayId);
                // set to play video
                play = true;
            } else {
                view.setImageResource(0);
            }
        } else {
            view.setImageResource(0);
        }
        return play;
    }

    // whether a media is an image
    public static boolean isMediaImage(final String attachmentType) {
        // The MIME string is looked up among the map's values, not its keys. A type that
        // StringUtil.isNull rejects gives false without any lookup.
        return (StringUtil.isNull(attachmentType) ?
                        false : FileTypeTable.imageMimeTypeMap.containsValue(attachmentType));
    }

    // whether a media is an audio
    public static boolean isMediaAudio(final String attachmentType) {
        // Same rule as isMediaImage, checked against the audio map.
        return (StringUtil.isNull(attachmentType) ?
                        false : FileTypeTable.audioMimeTypeMap.containsValue(attachmentType));
    }

    // whether a media is a video
    public static boolean isMediaVideo(final String attachmentType) {
        // Same rule as isMediaImage, checked against the video map.
        return (StringUtil.isNull(attachmentType) ?
                        false : FileTypeTable.videoMimeTypeMap.containsValue(attachmentType));
    }


    // set play video view
    public static boolean setSmallVideoPlayView(ImageView iv, ContentData fileData) {
        return setVideoPlayView(iv, fileData, R.drawable.video_play);
    }

    public static void playMediaVideo(Context context, final String videoURL, final String storePath) {
        // Create a new Activity and bundle the data into Intent
        Intent intent = new Intent(context, PlayVideoActivity.class);
        // PlayVideoActivity receives the remote URL under "param_url" and the local store path,
        // which may be null, under "param_path".
        intent.putExtra("param_url", videoURL);
        intent.putExtra("param_path", storePath);


        // Start the Activity
        context.startActivity(intent);
    }

    public static void openFileContentData(ContentData contentData, FileModel fileModel, Context context) {

        // A null contentData, or one that is neither push-to-talk nor a file, is ignored.
        if (contentData != null) {
            // PushToTalk
            if (contentData instanceof PushToTalkContentData) {
                com.caltevan.akario.controller.MediaController.openPushToTalk(fileModel,
                                                          contentData,
                                                          context);
            } else if (contentData instanceof FileContentData) {
                // file
                FileContentData fileContentData = (FileContentData)contentData;
                int mediaType =
                        FileModelController.getMediaFileTypeFromMIME(fileContentData.getType());
                // store_path stays null when no FileModel is given, and the image fragment and
                // video player then get a null path alongside the URL.
                String store_path = null;
                if (fileModel != null) store_path = fileModel.getFilePath();
                String uri = fileContentData.getUrl();

                // Routes by the MIME-derived media type. Images open FragmentShowMedia in
                // DetailActivityNoCollapsing with the back stack kept. Videos start
                // PlayVideoActivity, audio goes through openMediaFile to push-to-talk, and
                // anything else opens in the in-app web view.
                switch (mediaType) {
                    case FileModelController.MEDIA_IMAGE: // image
                        Bundle args = FragmentShowMedia.createShowMediaFragmentBundle(uri,
                                store_path,
                                mediaType,
                                fileContentData.getFilename(),
                                contentData.getPreview());
                        NavigationController.goToFragmentInDetailActivityWithNoCollapsing(context,
                                FragmentType.SHOWMEDIA, args);
                        break;
                    case FileModelController.MEDIA_VIDEO: // video
                        playMediaVideo(context, uri, store_path);
                        break;
                    case FileModelController.MEDIA_AUDIO: // push to talk
                        // openMediaFile derives the media type again from the same MIME string, so
                        // this call reaches its audio branch.
                        openMediaFile(fileModel, (FileContentData) contentData, context);
                        break;
                    default:
                        downloadFromBrowser(context, uri);
                        break;
                }
            }
        }
    }

    public static void downloadFromBrowser(Context context, final String remoteURL) {
        // Opens the URL in the app's FragmentWebView through goToWebView, which does nothing for a
        // null context or an empty URL.
        NavigationController.goToWebView(context, remoteURL);
    }
}
