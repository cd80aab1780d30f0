package com.tordabex.sandbox.utils;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe collection checks.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * True when position indexes an element of the list.
     */
    public static boolean validPosition(List<?> list, int position) {
        return list != null && position >= 0 && position < list.size();
    }
}
