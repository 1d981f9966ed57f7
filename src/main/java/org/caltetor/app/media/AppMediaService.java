/*
 * Runs background audio playback as an Android service that links a media session, an
 * audio-becoming-noisy receiver and audio focus to AppMediaPlayer through AppMediaRxBus. Transport
 * callbacks, notification buttons and focus changes publish command codes on the bus, and the
 * completionSubject subscription feeds them back into handleCommand on the main thread, which
 * drives the player. Player updates arrive on positionSubject and pass through setPlayerState,
 * which rebuilds the foreground media notification and the session's metadata and playback state.
 * foregroundActive, stopWhenIdle and stopAfterDelay are shared by updateNotification and
 * scheduleStopForeground to decide when to leave the foreground and when to stop the service.
 */
package org.caltetor.app.media;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenrirex.util.BgMediaButtonReceiver;
import com.zenrirex.util.ObjectUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.caltetor.app.ActivityLogin;
import org.caltetor.app.ActivityMain;
import org.caltetor.app.Constants;
import org.caltetor.app.GlideRequestManagers;
import org.caltetor.app.MyApp;
import org.caltetor.app.R;
import org.caltetor.app.model.Bookmark;

public class AppMediaService extends Service implements AudioManager.OnAudioFocusChangeListener {
  /**
   * Created in onCreate and released in onDestroy; driven by handleCommand and stopPlayback.
   */
  private AppMediaPlayer playbackController;
  /**
   * Latest state from positionSubject, null until the first emission; every reader returns early
   * or treats null as nothing playing.
   */
  private PlaybackState playerState;

  private CompositeDisposable disposables;

  private MediaSessionCompat session;

  /**
   * Bound to the looper of the thread running onCreate, and used as the callback handler for focus
   * changes on API 26 and up.
   */
  private Handler mainHandler;
  /**
   * Created on first use and shared by all staged stop runnables, so clearing its queue cancels
   * any earlier schedule.
   */
  private Handler stopHandler;

  /**
   * True while the service is in the foreground; updateNotification uses it to choose between
   * notify and startForeground, and createNotificationChannel skips work while it is set.
   */
  private AtomicBoolean foregroundActive = new AtomicBoolean();
  /**
   * Set by the placeholder notification in onCreate and cleared once a real notification is built;
   * while true, the later stop stages remove the notification and the last one stops the service.
   */
  private boolean stopWhenIdle;
  /**
   * Set by stopPlayback and passed as stopSelf to scheduleStopForeground from updateNotification;
   * cleared when a ready state is shown.
   */
  private boolean stopAfterDelay;
  private boolean channelCreated;

  /**
   * Both are set by transient focus loss and read on the next focus gain.
   */
  private boolean resumeOnFocus;
  private Float savedVolume;

  /**
   * Decoded once and reused below API 23 when no album art is loaded.
   */
  private Bitmap defaultIcon;
  private Bitmap largeIcon;
  /**
   * URL of the last art load started, so repeated state updates for the same item do not start a
   * new load.
   */
  private String artUrl;

  @Override
  public void onCreate() {
    super.onCreate();

    mainHandler = new Handler();

    // The session must exist before the subscriptions below deliver anything, since
    // updateNotification and updatePlaybackState use it without a null check.
    playbackController = new AppMediaPlayer(this);
    setupMediaSession();
    registerNoisyReceiver();

    disposables = new CompositeDisposable();

    // Delivers each player state on the main thread, so state updates and commands run on one
    // thread.
    disposables.add(AppMediaRxBus.positionSubject
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(state -> {
          AppMediaService.this.setPlayerState(state);
        }));

    // Carries Long command codes, both standard PlaybackStateCompat actions and the app's
    // Constants commands.
    disposables.add(AppMediaRxBus.completionSubject
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(command -> {
          AppMediaService.this.handleCommand(command);
        }));

    // Puts the service in the foreground at once with a minimum-priority placeholder; with
    // stopWhenIdle set, the staged stop removes it and stops the service after about 2 s unless a
    // ready state with an item arrives.
    if (Build.VERSION.SDK_INT >= 26) {
      // Called while foregroundActive is still false, so the channel is created before the
      // placeholder is built on it.
      createNotificationChannel();

      androidx.core.app.NotificationCompat.Builder builder =
          new androidx.core.app.NotificationCompat.Builder(AppMediaService.this,
          "mediaPlayer").setCategory(androidx.core.app.NotificationCompat.CATEGORY_SERVICE).setSmallIcon(
          R.drawable.notification_logo).setPriority(androidx.core.app.NotificationCompat.PRIORITY_MIN);
      // Notification id 1 is also used by updateNotification, so later notifications replace this
      // placeholder.
      startForeground(1, builder.build());
      stopWhenIdle = true;
      foregroundActive.set(true);
      scheduleStopForeground(false);
    }
  }

  /**
   * Releases what onCreate acquired: focus, the noisy receiver, the session, the bus subscriptions
   * and the player.
   */
  @Override public void onDestroy() {
    AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
    if (am != null) {
      am.abandonAudioFocus(this);
    }

    if (noisyReceiver != null) {
      unregisterReceiver(noisyReceiver);
    }

    if (session != null) {
      session.release();
    }

    if (disposables != null) {
      disposables.dispose();
    }

    if (playbackController != null) {
      playbackController.release();
    }

    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Each start intent is passed with the session to BgMediaButtonReceiver.handleIntent;
    // START_NOT_STICKY means the system does not recreate the service after killing it unless
    // start intents are pending.
    BgMediaButtonReceiver.handleIntent(session, intent);
    return Service.START_NOT_STICKY;
  }

  /**
   * Not bindable; control comes through start intents and the bus.
   */
  @Nullable @Override public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Runs only on API 26 and up, at most once per service instance, and only while not in the
   * foreground; updateNotification calls it on every refresh.
   */
  private void createNotificationChannel() {
    if (Build.VERSION.SDK_INT >= 26) {
      if (!foregroundActive.get() && !channelCreated) {
        channelCreated = true;

        // IMPORTANCE_LOW keeps the media notification silent.
        NotificationChannel channel =
            new NotificationChannel("mediaPlayer", "Media Player", NotificationManager.IMPORTANCE_LOW);

        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
          notificationManager.createNotificationChannel(channel);
        }
      }
    }
  }

  /**
   * The target activity is chosen at each build from the login state, so tapping opens the main
   * screen when logged in and the login screen otherwise.
   */
  private PendingIntent createContentIntent() {
    Intent intent = new Intent(this, MyApp.getInstance(this).isLoggedIn() ?
        ActivityMain.class : ActivityLogin.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // Request code 0 with FLAG_UPDATE_CURRENT means each call updates the same PendingIntent
    // rather than adding a new one.
    return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * The flags tell the session it handles media buttons and transport controls, which
   * sessionCallback turns into bus commands.
   */
  private void setupMediaSession() {
    ComponentName mediaButtonReceiver = new ComponentName(this.getApplicationContext(),
        BgMediaButtonReceiver.class);
    session = new MediaSessionCompat(this.getApplicationContext(), "AppMediaPlayerService",
        mediaButtonReceiver, null);

    session.setCallback(sessionCallback);
    session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
        | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

    // Explicit intent targeting the media button receiver class
    Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
    mediaButtonIntent.setClass(this, BgMediaButtonReceiver.class);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
    session.setMediaButtonReceiver(pendingIntent);
  }

  private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // getSelf supplies the service, since this here is the receiver. Audio becoming noisy
      // publishes ACTION_PAUSE, which handleCommand turns into setPlaying(false).
      AppMediaRxBus.publishCommand(getSelf(), PlaybackStateCompat.ACTION_PAUSE);
      updateNotification();
    }
  };

  /**
   * Registered in onCreate and unregistered in onDestroy.
   */
  private void registerNoisyReceiver() {
    IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    registerReceiver(noisyReceiver, filter);
  }

  /**
   * Each handled transport callback publishes its action with a null context; the code comes back
   * through completionSubject to handleCommand.
   */
  private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
    @Override public void onPause() {
      super.onPause();

      AppMediaRxBus.publishCommand(null, PlaybackStateCompat.ACTION_PAUSE);
    }

    @Override public void onStop() {
      super.onStop();

      AppMediaRxBus.publishCommand(null, PlaybackStateCompat.ACTION_STOP);
    }

    @Override public void onSkipToNext() {
      super.onSkipToNext();

      AppMediaRxBus.publishCommand(null, PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
    }

    @Override public void onSkipToPrevious() {
      super.onSkipToPrevious();

      AppMediaRxBus.publishCommand(null, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
    }

    @Override public void onFastForward() {
      super.onFastForward();

      AppMediaRxBus.publishCommand(null, PlaybackStateCompat.ACTION_FAST_FORWARD);
    }

    @Override public void onRewind() {
      super.onRewind();

      AppMediaRxBus.publishCommand(null, PlaybackStateCompat.ACTION_REWIND);
    }

    @Override public void onPlay() {
      super.onPlay();

      AppMediaRxBus.publishCommand(null, PlaybackStateCompat.ACTION_PLAY);
    }

    @Override public void onPlayFromMediaId(String mediaId, Bundle info) {

    }
  };

  /**
   * With cleanup set it also clears the now-playing preference and saves null progress for the
   * current item. In every case the player stops and the foreground is left in stages, and
   * stopAfterDelay lets the next idle updateNotification stop the service.
   */
  private void stopPlayback(boolean cleanup) {
    if (cleanup) {
      // clear the current playing item
      MyApp.getInstance(this).getPrefs().nowPlayingPref.set(null);

      if (this.playerState != null && this.playerState.getCurrentItem() != null) {
        ProgressRepository.getInstance(this).saveProgress(this.playerState.getCurrentItem().identifier, null);
      }
    }

    if (playbackController != null) {
      playbackController.stop(cleanup);
    }

    scheduleStopForeground(false);
    stopAfterDelay = true;
  }

  /**
   * Maps each command code to a player call, queue move, focus request or stop; unknown codes fall
   * through and do nothing.
   */
  private void handleCommand(Long command) {
    if (command == PlaybackStateCompat.ACTION_PLAY_PAUSE) {

      // Turns the toggle value into ACTION_PAUSE or ACTION_PLAY from the live player, so it falls
      // through to the branches below.
      command = playbackController.isPlaying() ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY;
    }

    if (command == PlaybackStateCompat.ACTION_PLAY) {
      // Playback starts only when focus is granted immediately; any other result leaves the player
      // unchanged.
      if (requestAudioFocus()) {
        playbackController.setPlaying(true);
      }
    } else if (command == PlaybackStateCompat.ACTION_PAUSE) {
      playbackController.setPlaying(false);
    } else if (command == PlaybackStateCompat.ACTION_FAST_FORWARD) {
      playbackController.fastForward();
    } else if (command == PlaybackStateCompat.ACTION_REWIND) {
      playbackController.rewind();
    } else if (command == PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) {
      // The queue index comes from playerState, so a skip needs a current item. At index 0,
      // previous calls playTrackAt(-1), which returns at the bounds check.
      if (this.playerState == null || this.playerState.getCurrentItem() == null) {

        return;
      }

      playTrackAt(this.playerState.getQueueIndex() - 1);
    } else if (command == PlaybackStateCompat.ACTION_SKIP_TO_NEXT || command == Constants.COMMAND_CLEAR_AND_SKIP_TO_NEXT) {
      if (this.playerState == null || this.playerState.getCurrentItem() == null) {

        return;
      }

      // stopPlayback does not reset playerState, so the index read below is still the index of the
      // item just cleared.
      if (command == Constants.COMMAND_CLEAR_AND_SKIP_TO_NEXT) {
        stopPlayback(true);
      }

      playTrackAt(this.playerState.getQueueIndex() + 1);
    } else if (command == PlaybackStateCompat.ACTION_PREPARE) {
      // PREPARE only takes focus and does not start playback.
      requestAudioFocus();
    } else if (command == PlaybackStateCompat.ACTION_STOP){
      stopPlayback(false);
    } else if (command == Constants.COMMAND_STOP_AND_CLEAR){
      stopPlayback(true);
    }
  }

  /**
   * Refreshes the notification before the session state on every update.
   */
  private void setPlayerState(PlaybackState state) {
    this.playerState = state;
    updateNotification();
    updatePlaybackState();
  }

  /**
   * Indexes the current value of the filtered queue. With three bookmarks, next from index 2 asks
   * for 3, which fails pos >= size, so nothing is published.
   */
  private void playTrackAt(int pos) {
    ArrayList<Bookmark> bookmarks = QueueRepository.filteredQueueSubject.getValue();

    if (bookmarks == null || pos < 0 || pos >= bookmarks.size()) {
      return;
    }

    AppMediaRxBus.publishItem(this, bookmarks.get(pos).shiur.toDownloadItem());
  }

  // Leaves the foreground in stages while nothing is playing, stopping the service at the end if asked
  private void scheduleStopForeground(final boolean stopSelf) {
    try {
      // Each call cancels the stages of any earlier call, so only the newest schedule runs.
      if (stopHandler == null) {
        stopHandler = new Handler();
      } else {
        stopHandler.removeCallbacksAndMessages(null);
      }

      // At 500 ms the foreground is dropped; the notification is removed only if stopSelf is true.
      stopHandler.postDelayed(new Runnable() {
        @Override public void run() {
          try {
            // Each stage checks the state again when it runs, so if a ready item arrived in the
            // meantime that stage does nothing.
            if (playerState == null || playerState.getCurrentItem() == null
                || !playerState.isReady()) {
              stopForeground(stopSelf);

              foregroundActive.set(false);
            }
          } catch (Exception e) {

          }
        }
      }, 500);

      // At 1 s the notification is also removed when stopWhenIdle is set.
      stopHandler.postDelayed(new Runnable() {
        @Override public void run() {
          try {
            if (playerState == null || playerState.getCurrentItem() == null
                || !playerState.isReady()) {
              stopForeground(stopWhenIdle || stopSelf);

              foregroundActive.set(false);
            }
          } catch (Exception e) {
          }
        }
      }, 1000);

      // At 2 s the service also stops itself when either flag is set. For example, after
      // stopPlayback an update with no item calls this with true, and the service stops 2 s later
      // if it is still idle.
      stopHandler.postDelayed(new Runnable() {
        @Override public void run() {
          try {
            if (playerState == null || playerState.getCurrentItem() == null
                || !playerState.isReady()) {
              stopForeground(stopWhenIdle || stopSelf);

              foregroundActive.set(false);

              if (stopWhenIdle || stopSelf) {
                AppMediaService.this.stopSelf();
              }
            }
          } catch (Exception e) {
          }
        }
      }, 2000);
    } catch (Exception e) {

    }
  }

  private boolean requestAudioFocus() {
    AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

    if (am == null) {
      return false;
    }

    // Drops state from an earlier loss, so a later gain neither resumes playback nor restores the
    // volume unless a new loss sets them.
    resumeOnFocus = false;
    savedVolume = null;

    int result;
    // On API 26 and up the request uses speech attributes, accepts a delayed gain and sends
    // callbacks through mainHandler; older versions use the stream-based request.
    if (Build.VERSION.SDK_INT >= 26) {
      AudioAttributes playbackAttributes = new AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_MEDIA)
          .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
          .build();

      AudioFocusRequest focusRequest =
          new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
              .setAudioAttributes(playbackAttributes)
              .setAcceptsDelayedFocusGain(true)
              .setOnAudioFocusChangeListener(this, mainHandler)
              .build();

      result = am.requestAudioFocus(focusRequest);
    } else {
      result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN);
    }

    // Only an immediate grant counts; a failed or delayed result returns false.
    return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
  }

  private void updatePlaybackState() {
    if (playerState == null) {
      return;
    }

    // Stays -1 when the duration is not positive, so no position is reported for unknown lengths.
    long position = -1;
    // Metadata is rebuilt from scratch on every update, so fields of an earlier item do not carry
    // over.
    MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

    if (playerState.getCurrentItem() != null) {
      metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, playerState.getCurrentItem().artist);
      metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, playerState.getCurrentItem().title);
    }

    if (playerState.getDuration() > 0) {
      metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playerState.getDuration());
      position = playerState.getPosition();
    }

    session.setMetadata(metadataBuilder.build());

    PlaybackStateCompat.Builder playBackStateBuilder = new PlaybackStateCompat.Builder();

    if (this.playerState.isReady()) {
      session.setActive(true);
    }

    // Advertises every transport action that handleCommand maps.
    playBackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
        PlaybackStateCompat.ACTION_PLAY_PAUSE
        | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_REWIND
        | PlaybackStateCompat.ACTION_FAST_FORWARD);
    // A speed of 0 is passed with the state.
    playBackStateBuilder.setState(playerState.getPlayerState(), position, 0);
    session.setPlaybackState(playBackStateBuilder.build());
  }

  private void updateNotification() {
    createNotificationChannel();

    // With no current item the notification is not rebuilt, and only the staged stop runs.
    if (playerState == null || playerState.getCurrentItem() == null) {
      scheduleStopForeground(stopAfterDelay);
      return;
    }

    String url = playerState.getCurrentItem().albumArtUrl;

    // A new non-empty URL clears the old art and starts an async load; its callbacks set largeIcon
    // and call this method again, which then finds artUrl unchanged and does not load again.
    if (TextUtils.isEmpty(url)) {
      largeIcon = null;
      artUrl = null;
    } else if (!ObjectUtils.equal(artUrl, url)) {
      artUrl = url;
      largeIcon = null;

      GlideRequestManagers.with(this)
          .asBitmap()
          .load(url)
          .into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
              AppMediaService.this.largeIcon = null;
              AppMediaService.this.updateNotification();
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
              AppMediaService.this.largeIcon = resource;
              AppMediaService.this.updateNotification();
            }
          });
    }

    // Below API 23 the app's default large icon is used while no art is loaded.
    if (Build.VERSION.SDK_INT < 23 && largeIcon == null) {
      if (defaultIcon == null) {
        defaultIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.notification_large_logo);
      }

      largeIcon = defaultIcon;
    }

    NotificationCompat.MediaStyle mediaStyle = new NotificationCompat.MediaStyle()
        .setMediaSession(session.getSessionToken())
        .setShowCancelButton(false);
    // Shows actions 0 and 1 in the compact view: forward-30 and play/pause, in the order they are
    // added below.
    mediaStyle.setShowActionsInCompactView(0, 1);

    String title = this.playerState.getCurrentItem().title;
    String subTitle = this.playerState.getCurrentItem().artist;

    if (this.playerState.getError() != null) {
      // An error message replaces the artist line.
      subTitle = this.playerState.getError().getMessage(this);
    }

    androidx.core.app.NotificationCompat.Builder builder =
        new androidx.core.app.NotificationCompat.Builder(AppMediaService.this,
        "mediaPlayer").setStyle(mediaStyle)
        .setColor(ContextCompat.getColor(this, R.color.app_primary))
        .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC)
        .setOnlyAlertOnce(true)
        .setContentIntent(createContentIntent())
        .setContentTitle(title)
        .setContentText(subTitle)
        .setLargeIcon(largeIcon)
        .setShowWhen(false);

    if (playerState.getDuration() > 0) {
      // Minutes are rounded up by adding one. For 600000 ms duration and 450000 ms position,
      // 150000 ms remain, giving 2 minutes and 150 seconds, so "3m left". For 45000 ms remaining
      // it shows "45s left". Under one second, seconds is 0, so no subtext is set.
      long timeRemaining = playerState.getDuration() - playerState.getPosition();
      long minutes = TimeUnit.MILLISECONDS.toMinutes(timeRemaining);
      long seconds = TimeUnit.MILLISECONDS.toSeconds(timeRemaining);

      if (seconds > 60) {
        builder.setSubText((minutes + 1) + "m left");
      } else if (seconds > 0) {
        builder.setSubText(seconds + "s left");
      }
    }

    builder.addAction(new androidx.core.app.NotificationCompat.Action(R.drawable.ic_forward_30,
        getString(R.string.forward30), BgMediaButtonReceiver.buildMediaButtonPendingIntent(this,
        PlaybackStateCompat.ACTION_FAST_FORWARD)));
    // A ready state keeps the foreground; any other state schedules the staged exit below.
    boolean shouldSchedule = true;

    if (this.playerState.isReady()) {
      builder.setSmallIcon(R.drawable.notification_logo_play);
      builder.addAction(new androidx.core.app.NotificationCompat.Action(R.drawable.ic_pause,
          getString(R.string.pause), BgMediaButtonReceiver.buildMediaButtonPendingIntent(this,
          PlaybackStateCompat.ACTION_PLAY_PAUSE)));
      shouldSchedule = false;
    } else {
      builder.setSmallIcon(R.drawable.notification_logo);
      builder.addAction(new androidx.core.app.NotificationCompat.Action(R.drawable.ic_play,
          getString(R.string.play), BgMediaButtonReceiver.buildMediaButtonPendingIntent(this,
          PlaybackStateCompat.ACTION_PLAY_PAUSE)));
    }

    builder.addAction(new androidx.core.app.NotificationCompat.Action(R.drawable.ic_close_notification,
        getString(R.string.close), BgMediaButtonReceiver.buildMediaButtonPendingIntent(this,
        PlaybackStateCompat.ACTION_STOP)));

    // Once a real notification is shown, later idle stages keep it unless stopAfterDelay asks to
    // stop.
    stopWhenIdle = false;

    // Already in the foreground, id 1 is re-posted in place. Otherwise startForeground runs and
    // any pending stages are cancelled, so they cannot drop the foreground just entered.
    if (foregroundActive.get()) {
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
      notificationManager.notify(1, builder.build());
    } else {
      foregroundActive.set(true);
      startForeground(1, builder.build());
      if (stopHandler != null) {
        stopHandler.removeCallbacksAndMessages(null);
      }
    }

    if (shouldSchedule) {
      scheduleStopForeground(stopAfterDelay);
    } else {
      // Playing again cancels a pending stop request from stopPlayback.
      stopAfterDelay = false;
    }
  }

  /**
   * Gives the service itself from inside anonymous classes, where this is the inner object.
   */
  private Context getSelf() {
    return this;
  }

  @Override public void onAudioFocusChange(int focusChange) {
    // Focus changes before the first player state are ignored.
    if (playerState == null) {
      return;
    }

    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        // Resumes only if a transient loss happened while ready, and restores the volume saved by
        // ducking.
        if (resumeOnFocus) {
          AppMediaRxBus.publishCommand(this, PlaybackStateCompat.ACTION_PLAY);
        }

        if (savedVolume != null) {
          AppMediaRxBus.publishVolume(this, savedVolume);
          savedVolume = null;
        }
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
        // A permanent loss clears both saved values, so a later gain neither resumes nor restores
        // volume; pause is published only if ready.
        resumeOnFocus = false;
        savedVolume = null;

        if (playerState.isReady()) {
          AppMediaRxBus.publishCommand(this, PlaybackStateCompat.ACTION_PAUSE);
        }
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        // Pause is always published; the flag records whether playback was ready so the next gain
        // can resume it.
        resumeOnFocus = playerState.isReady();
        savedVolume = null;
        AppMediaRxBus.publishCommand(this, PlaybackStateCompat.ACTION_PAUSE);
        break;
      // Ducking lowers the volume through publishVolume to 0.3 and keeps the old value in
      // savedVolume for the next gain.
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        // Setting resumeOnFocus here means the next gain publishes ACTION_PLAY as well as
        // restoring the volume.
        resumeOnFocus = playerState.isReady();
        savedVolume = this.playerState.getVolume();
        AppMediaRxBus.publishVolume(this, 0.3f);
        break;
    }
  }
}
