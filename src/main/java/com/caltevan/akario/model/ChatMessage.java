package com.caltevan.akario.model;

import com.caltevan.akario.controller.contentdata.ContentDataController;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.FileContentData;
import com.caltevan.akario.model.contentdata.GroupChatEventData;
import com.caltevan.common.CurrentSessionController;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.StringUtil;

import java.io.Serializable;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;

/**
 * One chat message as the local user keeps it: the local user, the other party (a user or a
 * room), the sender, the content and its delivery status (0 new or resent, 1 sent, 2 unsent,
 * 5 received, 6 read).
 */
public class ChatMessage implements Serializable {

    private static final long serialVersionUID = -7702946326150102347L;

    private static final String TYPE_MESSAGE = "message";
    private static final String TYPE_EVENT = "event";

    private final JID localUser;
    private JID remoteUser;
    private JID senderJID;
    private final ContentData contentData;
    // The body as sent and stored
    private final String contentDataString;
    private final String messageType;
    private int deliveryStatus;
    // 1 when older history may be missing before this message
    private int isGepMessage;
    private long timeStamp;
    private final String messageID;
    private final FileModel fileModel;

    public ChatMessage(JID localUser, JID remoteUser, JID senderJID, ContentData contentData, int deliveryStatus,
                       int isGepMessage, long timeStamp, String messageID, FileModel fileModel) {
        this.localUser = localUser;
        this.remoteUser = remoteUser;
        this.senderJID = senderJID;
        this.contentData = contentData;
        this.contentDataString = contentData == null ? "" : contentData.toString();
        this.messageType = contentData instanceof GroupChatEventData ? TYPE_EVENT : TYPE_MESSAGE;
        this.deliveryStatus = deliveryStatus;
        this.isGepMessage = isGepMessage;
        this.timeStamp = timeStamp;
        this.messageID = messageID;
        this.fileModel = fileModel;
    }

    /**
     * The body is parsed into its content type; messageType is the body's type attribute
     * ("message" when absent), which decides whether a group-chat event is read as one.
     */
    public ChatMessage(JID localUser, JID remoteUser, JID senderJID, String body, int deliveryStatus,
                       int isGepMessage, long timeStamp, String messageID, FileModel fileModel, String messageType) {
        this.localUser = localUser;
        this.remoteUser = remoteUser;
        this.senderJID = senderJID;
        this.messageType = StringUtil.isNull(messageType) ? TYPE_MESSAGE : messageType;
        this.contentDataString = body;
        this.contentData = ContentDataController.createContentData(body, null, this.messageType);
        this.deliveryStatus = deliveryStatus;
        this.isGepMessage = isGepMessage;
        this.timeStamp = timeStamp;
        this.messageID = messageID;
        this.fileModel = fileModel;
    }

    public String getMessageID() {
        return messageID;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(int deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public BareJID getLocalUserBareJID() {
        return localUser == null ? null : localUser.getBareJid();
    }

    public JID getRemoteUser() {
        return remoteUser;
    }

    public void setRemoteUser(JID remoteUser) {
        this.remoteUser = remoteUser;
    }

    public BareJID getRemoteUserBareJID() {
        return remoteUser == null ? null : remoteUser.getBareJid();
    }

    public String getRemoteUserBareJIDString() {
        return StringUtil.getBareJIDString(getRemoteUserBareJID());
    }

    // The conversation's bare JID: the other user or the room
    public BareJID getBareJID() {
        return getRemoteUserBareJID();
    }

    public String getRemoteUserResource() {
        return remoteUser == null ? null : remoteUser.getResource();
    }

    public JID getSenderJID() {
        return senderJID;
    }

    public void setSenderJID(JID senderJID) {
        this.senderJID = senderJID;
    }

    public BareJID getSenderBareJID() {
        return senderJID == null ? null : senderJID.getBareJid();
    }

    public String getSenderBareJIDString() {
        return StringUtil.getBareJIDString(getSenderBareJID());
    }

    public String getMessageStrType() {
        return messageType;
    }

    public ContentData getContentData() {
        return contentData;
    }

    // Text to show for the message: the content's message, else its title
    public String getMessage() {
        if (contentData == null) {
            return null;
        }
        return StringUtil.notNull(contentData.getMessage()) ? contentData.getMessage() : contentData.getTitle();
    }

    public String getContentDataString() {
        return contentDataString;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public long getTimeStampValue() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    // 0 when the local user sent it, 1 otherwise (XMPPConstants.MESSAGE_IS_FROM_ME)
    public int getFromMeStatus() {
        return CurrentSessionController.isOnePeople(getSenderBareJID(), getLocalUserBareJID()) ? XMPPConstants.MESSAGE_IS_FROM_ME : XMPPConstants.MESSAGE_NOT_FROM_ME;
    }

    public Boolean getIsFromMe() {
        return getFromMeStatus() == XMPPConstants.MESSAGE_IS_FROM_ME;
    }

    public int getIsGepMessage() {
        return isGepMessage;
    }

    public boolean isGepMessage() {
        return isGepMessage != 0;
    }

    public void setIsGepMessage(int isGepMessage) {
        this.isGepMessage = isGepMessage;
    }

    public FileModel getFileModel() {
        return fileModel;
    }

    public boolean isGroupMessage() {
        return StringUtil.isConferenceJid(remoteUser);
    }

    public boolean isGroupChatEventMessage() {
        return contentData instanceof GroupChatEventData;
    }

    public boolean isMediaMessage() {
        return contentData instanceof FileContentData;
    }

    // Where the uploaded media can be fetched; null until the upload has one
    public String getDownloadURL() {
        return isMediaMessage() ? ((FileContentData) contentData).getUrl() : null;
    }
}
