package org.caltetor.app.media;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.zenrirex.util.ErrorLogger;

import e.a.t.a_2;

import org.caltetor.app.Constants;
import org.caltetor.app.MyApp;

/**
 * Static channels between the UI and AppMediaService. Each publish method starts the service, when
 * given a context, before emitting.
 */
public class AppMediaRxBus {
    private static PlaybackState playbackState = new PlaybackState();

    public static final a_2<PlaybackState> stateSubject = a_2.u(playbackState);
    public static final a_2<PlaybackState> positionSubject = a_2.u(playbackState);

    static final a_2<MediaItem> itemSubject = a_2.t();

    static final a_2<Long> completionSubject = a_2.t();

    static final a_2<Float> speedSubject = a_2.t();
    static final a_2<Float> volumeSubject = a_2.t();
    static final a_2<Long> seekSubject = a_2.t();

    /**
     * This is skipped for a null context and for the service itself. A failed start is logged, not
     * thrown, so the value is still emitted.
     */
    private static void ensureServiceRunning(@Nullable Context context) {
        if (context != null && !(context instanceof AppMediaService)) {
            try {
                context.startService(new Intent(context, AppMediaService.class));
            } catch (Exception e) {
                ErrorLogger.exception("AppMediaRxBus", e, true);
            }
        }
    }

    /**
     * A null context only emits, which is how the player publishes from inside the service.
     */
    public static void publishCompletion(@Nullable Context context, long delay) {
        ensureServiceRunning(context);
        completionSubject.g(delay);
    }

    public static void publishItemFinished(Context context, MediaItem item) {
        if (item == null) {
            return;
        }
        // publishItem already emits one completion value; this emits a second one after it.
        publishItem(context, item);
        completionSubject.g(Constants.SIZE_4);
    }

    public static void publishSeek(Context context, long progress) {
        ensureServiceRunning(context);
        seekSubject.g(progress);
    }

    public static void publishItem(Context context, MediaItem item) {
        if (item == null) {
            return;
        }
        // The item is stored before emitting, so currentMediaItem already holds it when
        // subscribers run.
        MyApp.getInstance(context)
                .getComponent()
                .currentMediaItem
                .set(item);
        ensureServiceRunning(context);
        itemSubject.g(item);
        completionSubject.g(Constants.SIZE_16K);
    }

    public static void publishSpeed(Context context, float speed) {
        ensureServiceRunning(context);
        speedSubject.g(speed);
    }

    public static void publishVolume(Context context, float volume) {
        ensureServiceRunning(context);
        volumeSubject.g(volume);
    }
}
