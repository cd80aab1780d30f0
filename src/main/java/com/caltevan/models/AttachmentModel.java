package com.caltevan.models;

import java.io.Serializable;

/**
 * A file attached to a room: id, file name, content url, preview, type and size in bytes.
 */
public class AttachmentModel implements Serializable {
    private int id;
    private String filename;
    private String content;
    private String preview;
    private String attachment_type;
    private int size;

    public void setId(int id) {
        this.id = id;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setAttachment_type(String attachment_type) {
        this.attachment_type = attachment_type;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
