/*
 * Plain mutable holder for one saved room-service setting. Its fields are the service name, its
 * form as a string, a timestamp string and the group chats hosted on that service, and all are set
 * through setters after construction.
 */
package com.caltevan.akario.model;

import com.caltevan.akario.group_chats.model.GroupChatModel;

import java.util.Collection;

/**
 * One row of setting_data: a room service's form, its hosted rooms and when they were saved.
 */
public class Setting {

    private String mRoomService;
    private String mForm;
    /**
     * Kept as a String; nothing here parses or checks it.
     */
    private String timeStamp;
    /**
     * null until setGroupChatModels is called; the setter keeps the caller's collection reference,
     * so the caller's later changes show through.
     */
    private Collection<GroupChatModel> groupChatModels;

    /**
     * All fields start null.
     */
    public Setting() {
    }

    public String getmRoomService() {
        return mRoomService;
    }

    public void setmRoomService(String roomService) {
        this.mRoomService = roomService;
    }

    public String getmForm() {
        return mForm;
    }

    public void setmForm(String form) {
        this.mForm = form;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Collection<GroupChatModel> getGroupChatModels() {
        return groupChatModels;
    }

    public void setGroupChatModels(Collection<GroupChatModel> groupChatModels) {
        this.groupChatModels = groupChatModels;
    }
}
