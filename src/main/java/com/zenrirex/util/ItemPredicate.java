/*
 * Single-method test that CollectionUtils applies to each item.
 */
package com.zenrirex.util;

public interface ItemPredicate<T> {

    boolean test(T value);

}
