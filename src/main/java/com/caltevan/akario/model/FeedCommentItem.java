package com.caltevan.akario.model;

import com.caltevan.akario.model.contentdata.ContentData;

import tigase.jaxmpp.core.client.JID;

/**
 * A comment on a feed item: its id (kept as the since-growth id), its owner as the JID, where it
 * was posted and what it answers, when it was made and what it says.
 */
public class FeedCommentItem extends JIDObject {

    private static final long serialVersionUID = 8473937562250116930L;

    private JID location;
    private JID target;
    private long createTime;
    private ContentData content;

    public FeedCommentItem(Integer itemId, JID ownerJid, JID location, JID target, long createTime,
                           ContentData content) {
        super(ownerJid, null, itemId);
        this.location = location;
        this.target = target;
        this.createTime = createTime;
        this.content = content;
    }

    public JID getLocation() {
        return location;
    }

    public JID getTarget() {
        return target;
    }

    public long getCreateTime() {
        return createTime;
    }

    public ContentData getContent() {
        return content;
    }
}
