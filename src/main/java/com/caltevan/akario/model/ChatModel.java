package com.caltevan.akario.model;

import java.util.Comparator;

/**
 * A conversation in the chat list: a single chat with the JID's owner (group chats extend it),
 * with the newest message and the unread count the list shows.
 */
public class ChatModel extends JIDObject {

    private static final long serialVersionUID = -4712392253317360913L;

    // List state, read again from the message store on each refresh; never stored
    private transient ChatMessage lastChatMessage;
    private transient int unreadMessageCount;

    public ChatModel() {
        super();
    }

    // 0 for a single chat; GroupChatModel returns 1
    public int getChatType() {
        return 0;
    }

    public ChatMessage getLastChatMessage() {
        return lastChatMessage;
    }

    public void setLastChatMessage(ChatMessage lastChatMessage) {
        this.lastChatMessage = lastChatMessage;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    private long getLastMessageTime() {
        return lastChatMessage == null ? 0 : lastChatMessage.getTimeStampValue();
    }

    /**
     * Chats with more unread messages first; equal counts put the newer last message first, and
     * chats without messages last.
     */
    public static class ChatComparatorByNewMessageCount implements Comparator<ChatModel> {
        @Override
        public int compare(ChatModel lhs, ChatModel rhs) {
            int result = Integer.compare(rhs.getUnreadMessageCount(), lhs.getUnreadMessageCount());
            return result != 0 ? result : Long.compare(rhs.getLastMessageTime(), lhs.getLastMessageTime());
        }
    }
}
