/*
 * Holds one feed event: what happened, who caused it, when, and which feed and comment it
 * concerns. Each is a plain field with a getter and setter, and no method checks or converts a
 * value. An event whose comment fields are never set keeps commentId at 0 and comment at null.
 */
package com.caltevan.models;

import java.io.Serializable;

/**
 * A like or comment on a feed, from a feed event. Plain fields, so Gson can write it.
 */
public class FeedNotificationModel implements Serializable {
    /**
     * action is free text; this class does not limit it to particular values.
     */
    private String action;
    private int authorId;
    /**
     * The author appears three times, as authorId, authorXMPPUsername and authorName, and each is
     * set separately, so they can disagree if only some are filled.
     */
    private String authorXMPPUsername;
    private String authorName;
    /**
     * time is kept as the string it was given; nothing here parses it or checks its format.
     */
    private String time;
    private int feedId;
    /**
     * feedContent is a plain String, unlike FeedModel, which holds its content as ContentData.
     */
    private String feedContent;
    private int commentId;
    private String comment;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getAuthorXMPPUsername() {
        return authorXMPPUsername;
    }

    public void setAuthorXMPPUsername(String authorXMPPUsername) {
        this.authorXMPPUsername = authorXMPPUsername;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getFeedId() {
        return feedId;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public String getFeedContent() {
        return feedContent;
    }

    public void setFeedContent(String feedContent) {
        this.feedContent = feedContent;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
