package com.zenrirex.util;

public class BooleanUtils {

    /** Null counts as false. */
    public static boolean isTrue(Boolean value) {
        return value != null && value;
    }
}
