/*
 * Holds one portfolio file's id, content url, attachment type, file name, preview and size as
 * plain fields with a getter and setter each; no method checks or converts them.
 */
package com.caltevan.models;

import java.io.Serializable;

/**
 * A portfolio file of a user or company: content url, type, file name, preview and size.
 */
public class PortfolioModel implements Serializable {
    private int id;
    /**
     * content and preview are strings kept as given, and attachment_type is free text rather than
     * an enum, so any value passes through.
     */
    private String content;
    private String attachment_type;
    private String file_name;
    private String preview;
    /**
     * size is an int, so it cannot hold values above 2,147,483,647; until set it is 0.
     */
    private int size;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttachment_type() {
        return attachment_type;
    }

    public void setAttachment_type(String attachment_type) {
        this.attachment_type = attachment_type;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
