/*
 * Wraps one ExoPlayer that plays a media item at a time, and may play a sponsored audio clip
 * first, at most once per hour. Commands reach it in two ways: values on the AppMediaRxBus
 * subjects and the filtered queue subject, all observed on the main thread, and direct calls from
 * the service. Every change is written into one shared PlaybackState object, and that same
 * instance is pushed again to the bus's state and position subjects. The inner listener handles
 * player state changes: it applies pending seeks and runs a per-second progress timer that saves
 * resume positions. When an item ends, the listener starts the item held behind the ad, asks for
 * the next queue entry, or pauses. release frees the player, the subscriptions and the timer
 * together.
 */
package org.caltetor.app.media;

import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.Nullable;

import app.fragment.BuildInfo;
import app.util.DisposableUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.zenrirex.util.CollectionUtils;
import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.caltetor.app.DownloadQueue;
import org.caltetor.app.MyApp;
import org.caltetor.app.ViewUtils;
import org.caltetor.app.model.Bookmark;

class AppMediaPlayer {

    /**
     * Mutated by every handler and published by identity, so subscribers of stateSubject and
     * positionSubject all hold this same object.
     */
    private final PlaybackState playbackState;
    private SimpleExoPlayer player;
    /**
     * Creates the readers used by each ProgressiveMediaSource built in startPlayback, for both
     * network and local file URIs.
     */
    private final DataSource.Factory dataSourceFactory;
    private final MyApp app;
    /**
     * Holds the five bus subscriptions opened in the constructor so that release can end them in
     * one call.
     */
    private final CompositeDisposable disposables;
    /**
     * Per-second progress ticker, replaced each time playback becomes ready and playing, and
     * disposed when it pauses, buffers, ends or is released.
     */
    private Disposable progressTimer;
    /**
     * True from the start of an ad until its end hands over to pendingItem, or until a player
     * error. While true, seeks, fast-forward, rewind and progress saving are ignored.
     */
    private boolean inPreRoll;
    /**
     * The item waiting behind an ad. It is set when an ad starts or when another item arrives
     * during one, and the listener plays it when the ad ends.
     */
    private MediaItem pendingItem;

    AppMediaPlayer(final AppMediaService appMediaService) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        app = MyApp.getInstance(appMediaService);
        playbackState = new PlaybackState();
        dataSourceFactory = new DefaultDataSourceFactory(appMediaService, BuildInfo.userAgent);
        disposables = new CompositeDisposable();
        player = new SimpleExoPlayer.Builder(appMediaService).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        player.addListener(new PlayerListener());
        // itemSubject is a BehaviorSubject, so a player created after an item was published still
        // receives that last item and loads it.
        disposables.add(AppMediaRxBus.itemSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mediaItem -> this.loadItem(mediaItem)));
        disposables.add(AppMediaRxBus.volumeSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(volume -> this.onVolumeChanged(volume)));
        disposables.add(AppMediaRxBus.speedSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(speed -> this.onSpeedChanged(speed)));
        // Queue updates only recompute the current item's index and size; they never change what
        // is playing.
        disposables.add(QueueRepository.filteredQueueSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bookmarks -> this.onQueueChanged(bookmarks)));
        disposables.add(AppMediaRxBus.seekSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(position -> this.onSeekProgress(position)));
    }

    private void seekTo(Long progress) {
        if (inPreRoll) {
            ErrorLogger.debug("AppMediaPlayer", "In pre-roll, ignoring seekTo");
            return;
        }
        // The target is stored before seeking, so getPosition reports it at once, even while the
        // player is still buffering.
        playbackState.setSeekTarget(progress);
        // While buffering, the player is not asked to seek; the listener seeks to the stored
        // target on READY, and onSeekProcessed clears it.
        if (player.getPlaybackState() == Player.STATE_BUFFERING) {
            return;
        }
        player.seekTo(progress);
    }

    private void loadItem(MediaItem item) {
        prepareItem(item, false);
    }

    /**
     * skipPreRoll is true only when the listener starts the pending item after an ad ends.
     * Ordinary loads pass false.
     */
    private void prepareItem(MediaItem item, boolean skipPreRoll) {
        if (item == null) return;
        File downloadFile = DownloadQueue.getDownloadFile(app, item.identifier);
        // The item is changed in place: a file already downloaded replaces its URI with a local
        // file URI and marks it downloaded.
        if (downloadFile.exists()) {
            item.downloaded = true;
            item.uri = ViewUtils.getFileUri(app, downloadFile);
        } else {
            item.downloaded = false;
        }
        boolean playbackAd = false;
        if (!inPreRoll && !skipPreRoll && // Don't play two ads in a row
                NetworkUtils.isConnected(app) && // Only play if network connected
                app.getPrefs().sponsoredAudioUrlPref.get() != null) { // Only if ad URL not null
            // At most one pre-roll per hour
            Date lastAd = app.getPrefs().lastPlayedSponsorDatePref.get();
            // Example: at 10:30 the cutoff is 9:30, so an ad last played at 9:45 blocks a new one,
            // while one played at 9:15 allows it.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR, -1);
            if (lastAd == null || lastAd.before(cal.getTime())) {
                playbackAd = true;
            }
        }
        if (playbackAd) {
            inPreRoll = true;
            pendingItem = item;
            // The ad always starts at position 0; no saved progress is looked up for it.
            startPlayback(Uri.parse(app.getPrefs().sponsoredAudioUrlPref.get()), 0L);
            // This is recorded even when the ad fails to prepare, so a failed ad still uses up the
            // hour.
            app.getPrefs().lastPlayedSponsorDatePref.set(new Date());
        } else if (inPreRoll) {
            pendingItem = item;
        } else {
            pendingItem = null;
            // getProgress gives 0 when nothing is saved, so a new item starts from the beginning.
            Long progress = ProgressRepository.getInstance(app).getProgress(item.identifier);
            startPlayback(item.uri, progress);
        }
        // The real item becomes current even while an ad plays, which is why progress saving and
        // seeking check inPreRoll rather than the item.
        playbackState.setCurrentItem(item);
        final ArrayList<Bookmark> queue = QueueRepository.filteredQueueSubject.getValue();
        if (queue != null) {
            // Matches on the shiur key. hasNext and the end-of-item advance in the listener both
            // treat an index of -1 as not in the queue.
            int index = CollectionUtils.indexOf(queue, entry -> item.identifier.equals(entry.getShiurKey()));
            playbackState.setQueue(index, queue.size());
        } else {
            // With no queue published yet, an index of -1 with size 1 makes both hasNext and
            // hasPrevious false.
            playbackState.setQueue(-1, 1);
        }
        notifyState();
    }

    private void onSeekProgress(Long position) {
        if (inPreRoll) {
            ErrorLogger.debug("AppMediaPlayer", "In pre-roll, ignoring seek progress");
            return;
        }
        if (playbackState.getCurrentItem() != null) {
            // A requested seek is saved as resume progress at once, before the player reaches it.
            // A position of 0 deletes the saved record instead.
            ProgressRepository.getInstance(app).saveProgress(playbackState.getCurrentItem().identifier, position);
        }
        seekTo(position);
        notifyState();
    }

    private void onSpeedChanged(Float speed) {
        // The second argument is pitch, held at 1 so a speed change does not shift pitch.
        PlaybackParameters params = new PlaybackParameters(speed, 1f);
        player.setPlaybackParameters(params);
        playbackState.setSpeed(speed);
        notifyState();
    }

    private void onVolumeChanged(Float volume) {
        player.setVolume(volume);
        playbackState.setVolume(volume);
        notifyState();
    }

    private void onQueueChanged(ArrayList<Bookmark> bookmarks) {
        // Returns without publishing when nothing is loaded or the list is null.
        if (playbackState.getCurrentItem() == null || bookmarks == null) return;
        int index = CollectionUtils.indexOf(bookmarks, entry -> playbackState.getCurrentItem().identifier.equals(entry.getShiurKey()));
        playbackState.setQueue(index, bookmarks.size());
        notifyState();
    }

    private void startPlayback(Uri uri, Long progress) {
        try {
            // This is the MediaSource representing the media to be played.
            ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(uri));
            player.prepare(audioSource);
            // When the player reports buffering right after prepare, this only records the target;
            // the listener applies it once READY. During an ad, seekTo ignores it entirely.
            seekTo(progress);
        } catch (Exception e) {
            // Preparation failures are recorded on the state instead of propagating to the bus
            // subscriber.
            playbackState.setError(new PlaybackState.PlaybackError(playbackState.getCurrentItem(), e));
        }
    }

    /**
     * Position-only update, sent on every timer tick and listener callback. notifyState below also
     * pushes the full state stream.
     */
    private void publishState() {
        AppMediaRxBus.positionSubject.onNext(playbackState);
    }

    private void notifyState() {
        AppMediaRxBus.stateSubject.onNext(playbackState);
        AppMediaRxBus.positionSubject.onNext(playbackState);
    }

    /**
     * The current item is reloaded when starting after an error or when nothing is buffered, as
     * after stop() (an ended item is not reloaded; it restarts below). prepareItem has already
     * published state, so those paths return early.
     */
    void setPlaying(boolean playing) {
        if (playing && playbackState.getError() != null && playbackState.getCurrentItem() != null) {
            loadItem(playbackState.getCurrentItem());
            player.setPlayWhenReady(playing);
            // The stored state is set to READY before the player reports it; the listener only
            // acts on STATE_ENDED while the stored state is READY.
            playbackState.setPlayerState(Player.STATE_READY);
            return;
        } else if (playing && player.getTotalBufferedDuration() == 0 && player.getPlaybackState() != Player.STATE_ENDED && playbackState.getCurrentItem() != null) {
            loadItem(playbackState.getCurrentItem());
            player.setPlayWhenReady(playing);
            playbackState.setPlayerState(Player.STATE_READY);
            return;
        } else {
            try {
                player.setPlayWhenReady(playing);
                // Pausing stores BUFFERING, not READY, so a STATE_ENDED that arrives while paused
                // does not trigger the end-of-item handling.
                playbackState.setPlayerState(playing ? Player.STATE_READY : Player.STATE_BUFFERING);
                // Restarts an item that has finished. Example: with duration 60000 and position
                // 60000, playing seeks to 0 first.
                if (playing && player.getDuration() > 0 && player.getCurrentPosition() >= player.getDuration()) {
                    player.seekTo(0L);
                }
            } catch (Exception e) {
                playbackState.setError(new PlaybackState.PlaybackError(playbackState.getCurrentItem(), e));
            }
        }
        notifyState();
    }

    void stop(boolean clear) {
        player.stop();
        playbackState.setPlayerState(Player.STATE_IDLE);
        // With clear false the item is kept, so a later setPlaying(true) finds nothing buffered
        // and reloads it.
        if (clear) {
            playbackState.setCurrentItem(null);
        }
        notifyState();
    }

    void fastForward() {
        if (inPreRoll) {
            ErrorLogger.debug("AppMediaPlayer", "In pre-roll, ignoring fastForward");
            return;
        }
        if (playbackState != null && playbackState.getCurrentItem() != null && playbackState.getDuration() > 0L) {
            // Jumps ahead 30 s, capped at the duration. Example: position 50000, duration 60000
            // gives min(80000, 60000) = 60000. The position used may be a pending seek target, and
            // no state is published here.
            this.player.seekTo(Math.min(playbackState.getPosition() + TimeUnit.SECONDS.toMillis(30), playbackState.getDuration()));
        }
    }

    boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    /**
     * Each member is checked for null before it is freed; the instance is not usable again
     * afterward.
     */
    void release() {
        if (this.player != null) {
            this.player.release();
        }
        if (this.disposables != null) {
            this.disposables.dispose();
        }
        if (this.progressTimer != null) {
            this.progressTimer.dispose();
        }
    }

    void rewind() {
        if (inPreRoll) {
            ErrorLogger.debug("AppMediaPlayer", "In pre-roll, ignoring rewind");
            return;
        }
        if (playbackState != null && playbackState.getCurrentItem() != null && playbackState.getDuration() > 0L) {
            // Jumps back 30 s, floored at 0. Example: position 20000 gives max(0, -10000) = 0.
            this.player.seekTo(Math.max(0, this.playbackState.getPosition() - TimeUnit.SECONDS.toMillis(30)));
        }
    }

    /**
     * Acts only on seek completion, errors and state changes; the other callbacks are left empty.
     */
    private class PlayerListener implements Player.EventListener {

        /**
         * Counts ticks since the last progress save. It lives on the listener, not the timer, so
         * the count carries over when the timer restarts.
         */
        private int tickCount;

        @Override
        public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray trackSelectionArray) {
            // Do Nothing
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Do Nothing
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters params) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onSeekProcessed() {
            // With the target cleared, getPosition falls back to the last reported position.
            playbackState.setSeekTarget(null);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }


        @Override
        public void onPlayerError(ExoPlaybackException error) {
            ErrorLogger.error("AppMediaPlayer", "ExoPlayerException!", error);
            player.setPlayWhenReady(false);
            // An error ends the ad state, so seeks and progress saves work again. pendingItem is
            // left as it was.
            inPreRoll = false;
            playbackState.setError(new PlaybackState.PlaybackError(playbackState.getCurrentItem(), error));
            notifyState();
        }

        /**
         * The int parameter playbackState shadows the field, so the shared state object is reached
         * as AppMediaPlayer.this.playbackState.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Apply a pending seek once the player is ready.
            if (playbackState == Player.STATE_READY && AppMediaPlayer.this.playbackState.getSeekTarget() != null) {
                player.seekTo(AppMediaPlayer.this.playbackState.getSeekTarget());
            }

            if (playWhenReady && playbackState == Player.STATE_READY) {
                startProgressUpdates();
            } else {
                if (playbackState == Player.STATE_BUFFERING) {
                    // Buffering zeroes the position and duration, which makes fastForward and
                    // rewind do nothing until a duration is known again.
                    AppMediaPlayer.this.playbackState.setPosition(0L, 0L);
                }
                DisposableUtils.dispose(progressTimer);
            }

            // Runs after the zeroing above, so the zero values remain only while the player has no
            // duration.
            if (player.getDuration() > 0L) {
                // Ensure duration / position is always up to date
                AppMediaPlayer.this.playbackState.setPosition(player.getCurrentPosition(), player.getDuration());
            }

            if (playbackState == Player.STATE_READY) {
                // Reaching READY clears any stored error, which makes isReady true again.
                AppMediaPlayer.this.playbackState.setError(null);
            }

            if (AppMediaPlayer.this.playbackState.getPlayerState() == Player.STATE_READY && playbackState == Player.STATE_ENDED) {
                DisposableUtils.dispose(progressTimer);
                // Reaching the end of an ad starts the held item, which loads its saved progress
                // and has no ad before it.
                if (inPreRoll && pendingItem != null) {
                    inPreRoll = false;
                    // inPreRoll is cleared first so that the item itself plays. skipPreRoll
                    // keeps a second ad from starting.
                    prepareItem(pendingItem, true);
                } else if (AppMediaPlayer.this.playbackState.getQueueIndex() != -1 && AppMediaPlayer.this.playbackState.getQueueIndex() < AppMediaPlayer.this.playbackState.getQueueSize() - 1) {
                    ErrorLogger.debug("AppMediaPlayer", "Complete!");
                    // A null context skips starting the service; the command goes straight onto
                    // the completion subject.
                    AppMediaRxBus.publishCommand(null, PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
                } else {
                    setPlaying(false);
                }
            }
            publishState();
        }

        private void startProgressUpdates() {
            // Disposing first keeps repeated READY callbacks from stacking up several timers.
            DisposableUtils.dispose(progressTimer);
            if (AppMediaPlayer.this.playbackState.getCurrentItem() == null) return;
            // The identifier is read once, so this timer keeps saving to the same item until a
            // state change restarts it.
            String id = AppMediaPlayer.this.playbackState.getCurrentItem().identifier;
            ProgressRepository progressRepo = ProgressRepository.getInstance(app);
            progressTimer = Observable.interval(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tick -> {
                        final long progress = player.getCurrentPosition();
                        playbackState.setPosition(progress, player.getDuration());
                        // Progress is saved on every fifth tick after the first one
                        if (tick > 0) {
                            if (tickCount >= 4) {
                                if (!inPreRoll) {
                                    progressRepo.saveProgress(id, progress);
                                }
                                tickCount = 0;
                            } else {
                                tickCount++;
                            }
                        }
                        publishState();
                    });
        }
    }
}
