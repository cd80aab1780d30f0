package com.caltevan.akario.model;

import java.io.Serializable;

/**
 * The local side of a chat or feed attachment: where the file sits on this device.
 */
public class FileModel implements Serializable {

    private static final long serialVersionUID = -2301781283394527711L;

    private String filePath;

    public FileModel() {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
