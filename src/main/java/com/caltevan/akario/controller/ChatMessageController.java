package com.caltevan.akario.controller;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.FileModel;
import com.caltevan.utils.StringUtil;

import tigase.jaxmpp.core.client.JID;

/**
 * Builds chat messages back from their stored form.
 */
public class ChatMessageController {

    /**
     * Returns null when the local or remote user is missing or a JID does not parse. The gap
     * marker is not stored with these fields; callers set it from its own column.
     */
    public static ChatMessage createMessageChat(String localUser, String remoteUser, String senderUser, String body,
                                                int deliveryStatus, String messageID, long timeStamp,
                                                String filePath, String messageType) {
        if (StringUtil.isNull(localUser) || StringUtil.isNull(remoteUser)) {
            return null;
        }
        try {
            FileModel fileModel = new FileModel();
            fileModel.setFilePath(filePath);
            JID senderJID = StringUtil.isNull(senderUser) ? null : JID.jidInstance(senderUser);
            return new ChatMessage(JID.jidInstance(localUser), JID.jidInstance(remoteUser), senderJID, body,
                    deliveryStatus, 0, timeStamp, messageID, fileModel, messageType);
        } catch (Exception e) {
            XMPPServiceController.printStackTrace(e);
            return null;
        }
    }
}
