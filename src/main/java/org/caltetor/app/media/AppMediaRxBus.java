/*
 * Static hub between UI callers and the media service. The publish methods start the service when
 * needed and push values onto subjects that AppMediaPlayer and the service subscribe to. The
 * player publishes its shared state back on stateSubject and positionSubject. Every subject is a
 * BehaviorSubject, so a subscriber that starts late, such as a newly started service, still
 * receives the latest value of each.
 */
package org.caltetor.app.media;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.Nullable;

import com.zenrirex.util.ErrorLogger;

import io.reactivex.subjects.BehaviorSubject;

import org.caltetor.app.MyApp;

public class AppMediaRxBus {
    /**
     * Seeds both state streams before any player exists; AppMediaPlayer later publishes its own,
     * separate instance.
     */
    private static PlaybackState playbackState = new PlaybackState();

    public static final BehaviorSubject<PlaybackState> stateSubject = BehaviorSubject.createDefault(playbackState);
    public static final BehaviorSubject<PlaybackState> positionSubject = BehaviorSubject.createDefault(playbackState);

    static final BehaviorSubject<MediaItem> itemSubject = BehaviorSubject.create();

    /**
     * Carries PlaybackStateCompat action codes such as ACTION_PREPARE, ACTION_PLAY and
     * ACTION_SKIP_TO_NEXT.
     */
    static final BehaviorSubject<Long> completionSubject = BehaviorSubject.create();

    static final BehaviorSubject<Float> speedSubject = BehaviorSubject.create();
    static final BehaviorSubject<Float> volumeSubject = BehaviorSubject.create();
    static final BehaviorSubject<Long> seekSubject = BehaviorSubject.create();

    private static void ensureServiceRunning(@Nullable Context context) {
        // A null context, or the service itself, skips the start. Start failures are logged and
        // not rethrown.
        if (context != null && !(context instanceof AppMediaService)) {
            try {
                context.startService(new Intent(context, AppMediaService.class));
            } catch (Exception e) {
                ErrorLogger.exception("AppMediaRxBus", e, true);
            }
        }
    }

    public static void publishCommand(@Nullable Context context, long command) {
        ensureServiceRunning(context);
        completionSubject.onNext(command);
    }

    public static void publishItemAndPlay(Context context, MediaItem item) {
        if (item == null) {
            return;
        }
        publishItem(context, item);
        // publishItem has already started the service and sent ACTION_PREPARE, so ACTION_PLAY
        // always follows it.
        completionSubject.onNext(PlaybackStateCompat.ACTION_PLAY);
    }

    public static void publishSeek(Context context, long progress) {
        ensureServiceRunning(context);
        seekSubject.onNext(progress);
    }

    public static void publishItem(Context context, MediaItem item) {
        if (item == null) {
            return;
        }
        // The item is stored as now playing before the service is started and the item is emitted.
        MyApp.getInstance(context)
                .getPrefs()
                .nowPlayingPref
                .set(item);
        ensureServiceRunning(context);
        itemSubject.onNext(item);
        completionSubject.onNext(PlaybackStateCompat.ACTION_PREPARE);
    }

    public static void publishSpeed(Context context, float speed) {
        ensureServiceRunning(context);
        speedSubject.onNext(speed);
    }

    public static void publishVolume(Context context, float volume) {
        ensureServiceRunning(context);
        volumeSubject.onNext(volume);
    }
}
