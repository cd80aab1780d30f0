package com.caltevan.akario.db.models;

import android.content.Context;

/**
 * Group chats the user muted, by room JID: a muted room raises no notification. Rows belong to
 * the current user.
 */
public class MutedGroupChatsDB extends UserItemsDB {

    public MutedGroupChatsDB(Context context) {
        super(context, "muted_group_chats");
    }

    public boolean exist(String id) {
        return existItem(id);
    }

    // Mutes the room
    public boolean insert(String id) {
        return insertItem(id);
    }

    public boolean delete(String id) {
        return deleteItem(id);
    }
}
