/*
 * Closing helpers for streams and cursors that accept null; the Closeable version ignores any
 * exception from close.
 */
package com.zenrirex.util;

import android.database.Cursor;

import java.io.Closeable;

public class IoUtils {

    /** Closes quietly; null is allowed. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void close(Cursor cursor) {
        // Skipping an already closed cursor makes a second call harmless.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
