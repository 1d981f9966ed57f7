/*
 * Disposes RxJava Disposables through a null check, so callers can pass fields that were never
 * set.
 */
package app.util;

import androidx.annotation.Nullable;

import io.reactivex.disposables.Disposable;

public class DisposableUtils {

    /** Disposes unless null or already disposed. */
    public static void dispose(@Nullable Disposable disposable) {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }
}
