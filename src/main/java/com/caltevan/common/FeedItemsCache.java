package com.caltevan.common;

import android.util.LruCache;

import com.caltevan.models.FeedModel;

/**
 * Recently used feeds by feed id; the least recently used drop out past maxSize.
 */
public class FeedItemsCache extends LruCache<String, FeedModel> {

    public FeedItemsCache(int maxSize) {
        super(maxSize);
    }
}
