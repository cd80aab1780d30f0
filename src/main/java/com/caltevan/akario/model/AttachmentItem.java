package com.caltevan.akario.model;

import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.FileContentData;

import java.io.Serializable;

/**
 * A feed attachment: its id, the shared content and, while it is uploaded from this device, the
 * local file.
 */
public class AttachmentItem implements Serializable {

    private static final long serialVersionUID = -6129351709935224337L;

    private final String id;
    private final ContentData contentData;
    private final FileModel uploadFileModel;

    public AttachmentItem(String id, ContentData contentData, FileModel uploadFileModel) {
        this.id = id;
        this.contentData = contentData;
        this.uploadFileModel = uploadFileModel;
    }

    public String getId() {
        return id;
    }

    public ContentData getContentData() {
        return contentData;
    }

    public FileModel getUploadFileModel() {
        return uploadFileModel;
    }

    // MIME type of a file attachment; null for other content
    public String getType() {
        return contentData instanceof FileContentData ? ((FileContentData) contentData).getType() : null;
    }

    public String getUrl() {
        return contentData instanceof FileContentData ? ((FileContentData) contentData).getUrl() : null;
    }

    // Base64 preview image
    public String getPreView() {
        return contentData == null ? null : contentData.getPreview();
    }
}
