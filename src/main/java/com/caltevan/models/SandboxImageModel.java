package com.caltevan.models;

import java.io.Serializable;

/**
 * A stock avatar or cover image; content is its url.
 */
public class SandboxImageModel implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
