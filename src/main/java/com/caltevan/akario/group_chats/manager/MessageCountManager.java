/*
 * Singleton holder for two badge counters. The unread-message count is recomputed from the message
 * store on request, while the friend-request count is whatever a caller last set. The getters only
 * return the last stored value and never query anything themselves.
 */
package com.caltevan.akario.group_chats.manager;

import android.content.Context;

import com.caltevan.akario.db.controller.MessageDBController;

/**
 * Badge counters: unread chat messages and new friend requests.
 */
public class MessageCountManager {

    /**
     * Created lazily by getInstance, which synchronizes on the class so that only one instance is
     * built.
     */
    private static MessageCountManager instance = null;

    /**
     * Volatile so a write on one thread is visible to readers on others; each setter replaces the
     * value whole rather than incrementing it.
     */
    private volatile int chatMessageCount = 0;
    private volatile int friendRequestCount = 0;

    public static synchronized MessageCountManager getInstance() {
        if (instance == null) {
            instance = new MessageCountManager();
        }
        return instance;
    }

    /**
     * Recounts the unread messages of all chats from the message store.
     */
    public void setChatMessageCount(Context context) {
        // The count stays stale until this is called again after messages change.
        chatMessageCount = MessageDBController.getAllUnreadMessageCount(context);
    }

    public int getChatMessageCount() {
        return chatMessageCount;
    }

    public void setFriendRequestCount(int friendRequestCount) {
        this.friendRequestCount = friendRequestCount;
    }

    public int getFriendRequestCount() {
        return friendRequestCount;
    }
}
