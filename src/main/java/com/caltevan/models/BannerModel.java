package com.caltevan.models;

import java.io.Serializable;

/**
 * A banner of the community page: its image (content url), title and optional link url.
 */
public class BannerModel implements Serializable {
    private int id;
    private String title;
    private String content;
    private String url;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
