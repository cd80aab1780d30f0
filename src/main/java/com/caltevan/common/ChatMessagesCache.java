package com.caltevan.common;

import android.util.LruCache;

import com.caltevan.akario.model.ChatMessage;

/**
 * Recently used chat messages by message id; the least recently used drop out past maxSize.
 */
public class ChatMessagesCache extends LruCache<String, ChatMessage> {

    public ChatMessagesCache(int maxSize) {
        super(maxSize);
    }
}
