/*
 * Carries one feed post: its content, author, date, counters, attachments and like state, all as
 * plain fields behind getters and setters. No method checks or derives a value, so counts and ids
 * stay 0 and references stay null until they are set.
 */
package com.caltevan.models;

import com.caltevan.akario.model.AttachmentItem;
import com.caltevan.akario.model.contentdata.ContentData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A feed post. likeInitiated marks a like or unlike request in flight.
 */
public class FeedModel implements Serializable {
    private int id;
    private ContentData content;
    private UserProfileModel owner;
    private String creation_date;
    private int comments_count;
    private int likes_count;
    /**
     * my_like_id and likes_count are independent ints; nothing in this class keeps them in step
     * when a like is added or removed.
     */
    private int my_like_id;
    /**
     * getAttachments returns this stored list itself, not a copy, so changes made through it
     * change the post; it is null until setAttachments is called.
     */
    private ArrayList<AttachmentItem> attachments;
    /**
     * Defaults to false and has no synchronisation; the caller sets it and clears it around a like
     * request.
     */
    private boolean likeInitiated;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ContentData getContent() {
        return content;
    }

    public void setContent(ContentData content) {
        this.content = content;
    }

    public UserProfileModel getOwner() {
        return owner;
    }

    public void setOwner(UserProfileModel owner) {
        this.owner = owner;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public int getMy_like_id() {
        return my_like_id;
    }

    public void setMy_like_id(int my_like_id) {
        this.my_like_id = my_like_id;
    }

    public ArrayList<AttachmentItem> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<AttachmentItem> attachments) {
        this.attachments = attachments;
    }

    public boolean isLikeInitiated() {
        return likeInitiated;
    }

    public void setLikeInitiated(boolean likeInitiated) {
        this.likeInitiated = likeInitiated;
    }
}
