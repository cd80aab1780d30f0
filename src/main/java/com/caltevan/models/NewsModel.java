/*
 * Holds a news item's id, title, creation date and attachment list as plain fields. The date is a
 * string kept as given, and no method derives or checks a value.
 */
package com.caltevan.models;

import java.io.Serializable;
import java.util.List;

/**
 * A news item; the first attachment's content is its thumbnail.
 */
public class NewsModel implements Serializable {
    private int id;
    private String title;
    private String creation_date;
    /**
     * Null until set, and it may be empty; the first element can only be read for a thumbnail
     * after checking for both.
     */
    private List<NewsAttachmentModel> attachmends;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public List<NewsAttachmentModel> getAttachmends() {
        return attachmends;
    }

    public void setAttachmends(List<NewsAttachmentModel> attachmends) {
        this.attachmends = attachmends;
    }
}
