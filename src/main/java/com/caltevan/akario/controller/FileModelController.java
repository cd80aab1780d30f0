package com.caltevan.akario.controller;

import com.caltevan.utils.FileTypeTable;
import com.caltevan.utils.StringUtil;

/**
 * Sorts files by MIME type into the media kinds the app opens differently.
 */
public class FileModelController {

    public static final int MEDIA_OTHER = 0;
    public static final int MEDIA_IMAGE = 1;
    public static final int MEDIA_AUDIO = 2;
    public static final int MEDIA_VIDEO = 3;

    // 1 image, 2 audio (played as push-to-talk), 3 video, 0 anything else
    public static int getMediaFileTypeFromMIME(String mime) {
        if (StringUtil.isNull(mime)) {
            return MEDIA_OTHER;
        }
        if (FileTypeTable.imageMimeTypeMap.containsValue(mime)) {
            return MEDIA_IMAGE;
        }
        if (FileTypeTable.audioMimeTypeMap.containsValue(mime)) {
            return MEDIA_AUDIO;
        }
        if (FileTypeTable.videoMimeTypeMap.containsValue(mime)) {
            return MEDIA_VIDEO;
        }
        return MEDIA_OTHER;
    }
}
