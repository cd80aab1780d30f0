package com.caltevan.common;

import android.util.LruCache;

import com.caltevan.akario.model.AttachmentItem;

/**
 * Recently used feed attachments by attachment id; the least recently used drop out past maxSize.
 */
public class AttachmentItemsCache extends LruCache<String, AttachmentItem> {

    public AttachmentItemsCache(int maxSize) {
        super(maxSize);
    }
}
