/*
 * Chat model for a group chat room, adding a numeric room id, an owner id and a mute flag to
 * ChatModel. The room's identity is held twice: as the JID kept by ChatModel and as roomId. The
 * single-JID constructor derives roomId from the JID's resource, while setRoomJID and setRoomId
 * each change only one of the two. Callers that rebuild the room therefore set both, as
 * RequestGroupChatInfo does.
 */
package com.caltevan.akario.group_chats.model;

import com.caltevan.akario.model.ChatModel;
import com.caltevan.akario.model.contentdata.TargetType;
import com.caltevan.utils.StringUtil;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;

public class GroupChatModel extends ChatModel {

    private int roomId;

    private int ownerId;

    private boolean isMute;

    public GroupChatModel() {
        super();
    }

    public GroupChatModel(JID roomJID) {
        super();

        setJID(roomJID);
        // The room id is read from the JID's resource, so a resource of "42" gives roomId 42.
        setRoomId(StringUtil.convertStringToInt(getResource()));
    }

    public GroupChatModel(BareJID roomBareJID) {
        super();

        // roomId stays 0 here, because a bare JID carries no resource to read it from.
        setJID(JID.jidInstance(roomBareJID));
    }

    public GroupChatModel(JID roomJID, String groupChatName) {
        this(roomJID);

        setDisplayName(groupChatName);
    }

    //Override methods
    //
    @Override
    public int getChatType() {
        return 1;
    }

    public String getRoomJID() {
        return getJIDString();
    }

    public void setRoomJID(int roomJIDInt) {

        // Only the JID changes here. roomId must be set separately to stay in step.
        setJID(JID.jidInstanceFromGroupChatRoomId(roomJIDInt));
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getOwnerId() {
        return this.ownerId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getRoomId() {
        return this.roomId;
    }

    @Override
    protected String getAvatarUrl() {
        // Room 42 yields the ChatGroup target string followed by "/42/".
        Integer id = getRoomId();

        return TargetType.ChatGroup.toString() + "/" + id + "/";
    }

    public boolean isMute() {
        return isMute;
    }

    public void setIsMute(boolean isMute) {
        this.isMute = isMute;
    }

    public String getOccupantFullJID(JID from) {
        String occupantFullJID = null;
        String mucFullJID = from.getResource();
        // A resource such as "1001#x" gives "1001", and a resource with no '#' is used whole. When
        // the resource fails the notNull check, null is returned.
        if (StringUtil.notNull(mucFullJID)) {
            // The occupant's user id is the part of the resource before '#'
            String[] splitChunks = mucFullJID.split("#");
            String nickname = splitChunks[0];
            occupantFullJID = JID.jidInstanceFromUserId(nickname).toString();
        }

        return occupantFullJID;
    }
}
