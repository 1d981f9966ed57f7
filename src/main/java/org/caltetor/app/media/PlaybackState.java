/*
 * Mutable snapshot of player state, shared between AppMediaPlayer and bus subscribers. It holds
 * position and duration, queue place, error, pending seek target, speed and volume.
 * Package-private setters belong to the player, while public getters serve readers and derive
 * hasNext, hasPrevious and isReady from the stored fields.
 */
package org.caltetor.app.media;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.zenrirex.util.NetworkUtils;

import java.net.UnknownHostException;
import java.util.UUID;

import org.caltetor.app.R;

public class PlaybackState {
    private long positionMs;
    private long durationMs;
    private PlaybackError error;
    private int queueIndex;
    private int queueSize;
    private MediaItem currentItem;
    private int playerState = Player.STATE_IDLE;
    /**
     * Null when no seek is pending; otherwise getPosition reports this value instead of
     * positionMs.
     */
    private Long seekTarget;
    private float speed = 1f, volume = 1f;

    PlaybackState() {
        currentItem = null;
    }

    public long getPosition() {
        return getEffectivePosition(true);
    }

    /**
     * With preferSeekTarget true, a pending seek target takes the place of the last reported position, so
     * the UI shows where a seek is heading before it lands.
     */
    public long getEffectivePosition(boolean preferSeekTarget) {
        if (preferSeekTarget) {
            Long target = seekTarget;
            return target != null ? target : positionMs;
        }
        return positionMs;
    }

    public long getDuration() {
        return durationMs;
    }

    public PlaybackError getError() {
        return error;
    }

    public int getQueueIndex() {
        return queueIndex;
    }

    public MediaItem getCurrentItem() {
        return currentItem;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public Long getSeekTarget() {
        return seekTarget;
    }

    public float getSpeed() {
        return speed;
    }

    public float getVolume() {
        return volume;
    }

    public boolean hasNext() {
        // Example: index 3 of 5 gives 4 > 3, true; index 4 gives false; -1 gives false.
        return queueIndex >= 0 && queueSize - 1 > queueIndex;
    }

    public boolean hasPrevious() {
        return queueIndex > 0;
    }

    public boolean isReady() {
        // A stored error keeps this false even when the player state is READY.
        return playerState == Player.STATE_READY && error == null;
    }

    void setError(PlaybackError error) {
        this.error = error;
    }

    public void setQueue(int queueIndex, int queueSize) {
        this.queueIndex = queueIndex;
        this.queueSize = queueSize;
    }

    void setCurrentItem(MediaItem item) {
        // Any item change clears the error, including a change to null.
        error = null;
        this.currentItem = item;
    }

    void setPlayerState(int playerState) {
        this.playerState = playerState;
    }

    public void setSeekTarget(Long seekTarget) {
        this.seekTarget = seekTarget;
    }

    void setSpeed(float speed) {
        this.speed = speed;
    }

    void setVolume(float volume) {
        this.volume = volume;
    }

    public void setPosition(long progress, long duration) {
        this.positionMs = progress;
        this.durationMs = duration;
    }

    public static class PlaybackError {
        /**
         * A random id for each error lets isSameError tell a new error from the same one published
         * again, even when their causes match.
         */
        public String errorId = UUID.randomUUID().toString();
        public MediaItem item;
        public Throwable cause;

        public PlaybackError(@Nullable MediaItem item, @NonNull Throwable cause) {
            this.item = item;
            this.cause = cause;
        }

        public String getMessage(Context context) {
            // The offline message needs all four conditions: an HTTP source failure wrapping
            // UnknownHostException, no network, and an item not downloaded. Anything else gets the
            // generic message.
            if (cause != null
                    && cause.getCause() instanceof HttpDataSource.HttpDataSourceException
                    && cause.getCause().getCause() instanceof UnknownHostException
                    && !NetworkUtils.isConnected(context)
                && (item == null || !item.downloaded)) {
                return context.getString(R.string.error_playing_offline);
            }
            return context.getString(R.string.error);
        }

        public boolean isSameError(PlaybackError other) {
            return this.errorId.equals(other.errorId);
        }
    }
}
