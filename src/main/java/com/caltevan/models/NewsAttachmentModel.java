package com.caltevan.models;

import java.io.Serializable;

/**
 * An image of a news item; content is its url.
 */
public class NewsAttachmentModel implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
