package com.zenrirex.util;

import java.util.Collection;

public class ObjectUtils {

    /** Null-safe equality. */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The size of a collection; null counts as empty. */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
