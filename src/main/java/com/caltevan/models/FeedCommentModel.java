/*
 * Holds one comment's data as plain fields with getters and setters and no logic of its own. As a
 * Serializable object it can be passed whole only while ContentData and UserProfileModel are
 * serialisable too.
 */
package com.caltevan.models;

import com.caltevan.akario.model.contentdata.ContentData;

import java.io.Serializable;

/**
 * A comment on a feed; a reply names the user it answers.
 */
public class FeedCommentModel implements Serializable {
    /**
     * id identifies the comment itself, and feed_id ties it to the feed it belongs to; both are 0
     * until set.
     */
    private int id;
    private int feed_id;
    private ContentData content;
    private UserProfileModel owner;
    private String creation_date;
    /**
     * isReply() reads this flag and setIsReply(boolean) writes it, so bean tools see them as two
     * different property names.
     */
    private boolean isReply;
    /**
     * reply_to is a string and reply_to_user_id a separate int; they are set independently, and
     * until then they stay null and 0.
     */
    private String reply_to;
    private int reply_to_user_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFeed_id(int feed_id) {
        this.feed_id = feed_id;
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

    public boolean isReply() {
        return isReply;
    }

    public void setIsReply(boolean isReply) {
        this.isReply = isReply;
    }

    public String getReply_to() {
        return reply_to;
    }

    public void setReply_to(String reply_to) {
        this.reply_to = reply_to;
    }

    public void setReply_to_user_id(int reply_to_user_id) {
        this.reply_to_user_id = reply_to_user_id;
    }
}
