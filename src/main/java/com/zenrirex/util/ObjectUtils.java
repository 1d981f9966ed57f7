/*
 * Equality in which two nulls are equal and otherwise a's equals decides.
 */
package com.zenrirex.util;

public class ObjectUtils {

    /** Null-safe equality. */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
