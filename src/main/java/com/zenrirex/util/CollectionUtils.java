/*
 * Null-tolerant helpers that filter, count and search collections with an ItemPredicate, scanning
 * items in iteration order.
 */
package com.zenrirex.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Utilities class for filtering and searching collections. It is basic.
 */
public class CollectionUtils {

    /** The size of a collection; null counts as empty. */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static <T> ArrayList<T> filter(Collection<T> collection, ItemPredicate<T> predicate) {
        // A null collection or predicate gives a new empty list rather than null.
        if (collection == null || predicate == null)
            return new ArrayList<>();

        ArrayList<T> filtered = new ArrayList<>();
        for (T value : collection) {
            if (predicate.test(value))
                filtered.add(value);
        }
        return filtered;
    }

    public static <T> int indexOf(ArrayList<T> list, ItemPredicate<T> predicate) {
        // A null list or predicate reports -1, the same as no match.
        if (list == null || predicate == null)
            return -1;

        for (int i = 0; i < list.size(); i++) {
            T value = list.get(i);
            if (predicate.test(value))
                return i;
        }
        return -1;
    }

    public static <T> T find(Collection<T> collection, ItemPredicate<T> predicate) {
        return findOrDefault(collection, predicate, null);
    }

    public static <T> T findOrDefault(Collection<T> collection, ItemPredicate<T> predicate, T defValue) {
        // A null collection or predicate returns the caller's default without testing anything.
        if (collection == null || predicate == null)
            return defValue;

        for (T value : collection) {
            // The first match in iteration order wins; later matches are never tested.
            if (predicate.test(value))
                return value;
        }
        return defValue;
    }
}
