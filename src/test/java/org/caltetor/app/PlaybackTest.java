package org.caltetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.caltetor.app.media.AppMediaRxBus;
import org.caltetor.app.media.AppMediaService;
import org.caltetor.app.media.MediaItem;
import org.caltetor.app.media.PlaybackState;
import org.caltetor.app.media.ProgressRepository;
import org.caltetor.app.media.QueueRepository;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Playing shiurim from the featured list: the service, the players and the notification, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAudio.PacedTrack.class)
public class PlaybackTest {
    /**
     * The two shiurim the tests play; playing() expects them to last 75 s and 60 s.
     */
    private static final String V = "Vayera: Open Tents and Open Hearts", B = "Berachos 5a: Accepting Hardship with Love";
    /**
     * Passed to tapInRow like R.id.btn_play, as the id of the row's queue button.
     */
    private static final int QUEUE = 2131230814;
    /**
     * Built from the first start intent that until() sees, reused for later ones, and destroyed
     * after each test.
     */
    private ServiceController<AppMediaService> service;
    private AppHost app;

    /** A new process (the bus keeps no earlier state) signed in, on the featured shiurim. */
    @Before
    public void featured() throws Exception {
        // The constructor is private, so it is opened by reflection; pushing a fresh state means
        // state() never returns an earlier test's value.
        java.lang.reflect.Constructor<PlaybackState> fresh = PlaybackState.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        AppMediaRxBus.positionSubject.onNext(fresh.newInstance());
        // The MP3 decoder must be registered before anything plays.
        HostAudio.install();
        app = BrowseScreensTest.signedIn();
        // The home details that the discover screen loaded; their editor's picks fill the list
        // under test.
        FragmentDiscover.HomepageDetails home = screen().discoverLiveData.getValue();
        BrowseScreensTest.show(app, PreloadedShiursFragment.newInstance("Featured Shiurim", home.home.data.editorsPicks));
    }

    @After
    public void end() {
        // Null when the test never started playback.
        if (service != null) {
            service.destroy();
        }
    }

    /** Settles until done (at most 60 s of the app's clock), starting the service when the app asks, as Android does. */
    private void until(BooleanSupplier done) throws Exception {
        // The t == 0 clause forces one round even if done already holds, so until(() -> true)
        // still starts pending services and settles 100 ms. At most 600 rounds of 100 ms give the
        // 60 s limit.
        for (int t = 0; t == 0 || t < 600 && !done.getAsBoolean(); t++) {
            // Drains every pending start intent; each one reaches the same controller through
            // startCommand.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                service = service != null ? service : Robolectric.buildService(AppMediaService.class, i).create();
                service.withIntent(i).startCommand(0, 0);
            }
            app.settle(100);
        }
        // The failure message is the screen's text, to show what was displayed when the wait ran
        // out.
        assertTrue(app.texts().toString(), done.getAsBoolean());
    }

    private static PlaybackState state() {
        return AppMediaRxBus.positionSubject.getValue();
    }

    private static boolean playing(String title, long seconds) {
        // Integer division drops the milliseconds, so a duration of 75400 ms counts as 75 s.
        return state().isReady() && state().getCurrentItem().title.equals(title) && state().getDuration() / 1000 == seconds;
    }

    private View root() {
        return app.activity().getWindow().getDecorView();
    }

    private ActivityMain.MainViewState screen() {
        return androidx.lifecycle.ViewModelProviders.of((androidx.fragment.app.FragmentActivity) app.activity()).get(ActivityMain.MainViewState.class);
    }

    /** A view with this id in the mini or full player. */
    private <T extends View> T in(Class<?> player, int id) {
        // Takes the first view, depth first, with this id whose ancestors include the given player
        // class.
        return find(root(), v -> v.getId() == id && inside(v, player));
    }

    private static boolean inside(View v, Class<?> in) {
        // Climbs parents until one is an instance of the class or there is no parent left.
        return in.isInstance(v) || v.getParent() instanceof View && inside((View) v.getParent(), in);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Predicate<View> match) {
        // Pre-order search: a matching view is returned without looking at its children; otherwise
        // each child's subtree is searched in order and the first hit wins.
        for (int i = 0; !match.test(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        // Reached only when no child matched, so this returns the view itself or null.
        return match.test(view) ? (T) view : null;
    }

    private void tapInRow(String title, int id) throws Exception {
        // The title must be on screen; its text view is the starting point.
        View row = find(root(), v -> v.getId() == R.id.tv_title && ((TextView) v).getText().toString().equals(title));
        // Climbs from the title to the nearest ancestor that holds a view with the wanted id,
        // which is taken as the row.
        while (find(row, v -> v.getId() == id) == null) {
            row = (View) row.getParent();
        }
        find(row, v -> v.getId() == id).performClick();
        // One round: start services, then settle.
        until(() -> true);
    }

    private void tap(Class<?> player, int id) throws Exception {
        in(player, id).performClick();
        until(() -> true);
    }

    private void expand() throws Exception {
        ((View) in(ViewMiniPlayer.class, R.id.btnPlay).getParent()).performClick();
        until(() -> screen().playerState == ActivityMain.PlayerState.MainShown);
    }

    @Test
    public void aRowPlaysItsShiurAndRowsDetailsAndPlayersPauseAndPlayIt() throws Exception {
        tapInRow(V, R.id.btn_play);
        // The title appearing twice means both the row and the player show it.
        until(() -> playing(V, 75) && app.texts().contains("Rabbi Dovid Kessler") && app.texts().indexOf(V) != app.texts().lastIndexOf(V));
        tap(ViewMiniPlayer.class, R.id.btnPlay);
        until(() -> !state().isReady());
        tap(ViewMiniPlayer.class, R.id.btnPlay);
        // Past 2 s proves the position advanced after resuming.
        until(() -> state().isReady() && state().getPosition() > 2000);
        // Tapping the playing row's button again is expected to pause.
        tapInRow(V, R.id.btn_play);
        until(() -> !state().isReady());
        app.clickText(V);
        // The details screen's own play button: shown, and inside neither player.
        Predicate<View> detailsPlay = v -> v.getId() == R.id.btnPlay && v.isShown() && !inside(v, ViewMiniPlayer.class) && !inside(v, ViewMainPlayer.class);
        until(() -> find(root(), detailsPlay) != null);
        find(root(), detailsPlay).performClick();
        until(() -> state().isReady());
        expand();
        tap(ViewMainPlayer.class, R.id.btnPlay);
        until(() -> !state().isReady());
    }

    @Test
    public void theFullPlayerSkipsChangesSpeedSharesCollapsesAndStops() throws Exception {
        tapInRow(V, R.id.btn_play);
        until(() -> playing(V, 75));
        expand();
        tap(ViewMainPlayer.class, R.id.btnFastForward);
        // A single forward skip is expected to carry the position past 30 s.
        until(() -> state().getPosition() > 30000);
        long at = state().getPosition();
        tap(ViewMainPlayer.class, R.id.btnRewind);
        // The rewind must take back more than 20 s from where the skip left it.
        until(() -> state().getPosition() < at - 20000);
        assertEquals("1.0x", ((TextView) in(ViewMainPlayer.class, R.id.tvSpeed)).getText().toString());
        tap(ViewMainPlayer.class, R.id.layPlaybackSpeed);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.speed_bar)).setProgress(100);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        until(() -> state().getSpeed() == 1.5f && ((TextView) in(ViewMainPlayer.class, R.id.tvSpeed)).getText().toString().equals("1.5x"));
        // Ducking is expected to lower the volume to 0.3 while the speed stays at 1.5x.
        service.get().onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        until(() -> state().getVolume() == 0.3f && state().getSpeed() == 1.5f);
        service.get().onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_GAIN);
        until(() -> state().getVolume() == 1f && state().getSpeed() == 1.5f);
        in(ViewMainPlayer.class, R.id.btnShare).performClick();
        // Sharing starts a chooser; the shared text rides inside it as EXTRA_INTENT.
        Intent sent = shadowOf(app.activity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("lecture.cfm/5"));
        ViewGroup toolbar = in(ViewMainPlayer.class, R.id.toolbar);
        ((View) find(toolbar, v -> v instanceof android.widget.ImageButton)).performClick();
        until(() -> screen().playerState == ActivityMain.PlayerState.MiniShown);
        tap(ViewMiniPlayer.class, R.id.btnMore);
        // Menu item 2 is expected to clear the current item and hide both players.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(2, 0);
        until(() -> state().getCurrentItem() == null && screen().playerState == ActivityMain.PlayerState.None);
    }

    private static Notification notification() {
        // The playback notification is looked up under id 1.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** The action's media key reaches the service; Robolectric has no media session to call back, so the test does. */
    private void press(int action, int key, String call) throws Exception {
        // Sends the action's PendingIntent, then checks that it carries the expected media key.
        notification().actions[action].actionIntent.send();
        KeyEvent event = shadowOf(notification().actions[action].actionIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(key, event.getKeyCode());
        until(() -> true);
        // The service's private session callback is reached by reflection and the named
        // no-argument method is invoked on it.
        Field callback = AppMediaService.class.getDeclaredField("sessionCallback");
        callback.setAccessible(true);
        MediaSessionCompat.Callback.class.getMethod(call).invoke(callback.get(service.get()));
    }

    @Test
    public void theNotificationShowsTheShiurAndItsActionsActOnThePlayer() throws Exception {
        tapInRow(V, R.id.btn_play);
        until(() -> playing(V, 75) && notification().getLargeIcon() != null);
        Notification n = notification();
        assertEquals(V + " Rabbi Dovid Kessler", n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getString(Notification.EXTRA_TEXT));
        // With 75 s left or slightly less, the remaining time reads as either 1 or 2 minutes.
        assertTrue(n.extras.getString(Notification.EXTRA_SUB_TEXT).matches("(1|2)m left"));
        assertEquals("Forward 30s Pause Close", n.actions[0].title + " " + n.actions[1].title + " " + n.actions[2].title);
        assertEquals(ActivityMain.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        long at = state().getPosition();
        press(0, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, "onFastForward");
        until(() -> state().getPosition() >= at + 30000);
        press(1, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "onPause");
        // After pausing, the middle action's title must switch to Play.
        until(() -> !state().isReady() && notification().actions[1].title.equals("Play"));
        press(1, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "onPlay");
        until(() -> state().isReady());
        press(2, KeyEvent.KEYCODE_MEDIA_STOP, "onStop");
        // Stop halts playback but keeps the current item.
        until(() -> !state().isReady() && state().getCurrentItem() != null);
    }

    private static int queued() {
        List<?> queue = QueueRepository.filteredQueueSubject.getValue();
        // -1 means the queue has not been published yet, which differs from an empty queue.
        return queue == null ? -1 : queue.size();
    }

    /**
     * Imitates a user's seek: start tracking, a user-made progress change to the given ms, stop
     * tracking.
     */
    private void drag(int ms) throws Exception {
        ViewMainPlayer player = find(root(), v -> v instanceof ViewMainPlayer);
        SeekBar bar = in(ViewMainPlayer.class, 2131231111);
        player.onStartTrackingTouch(bar);
        player.onProgressChanged(bar, ms, true);
        player.onStopTrackingTouch(bar);
        until(() -> true);
    }

    @Test
    public void progressIsSavedAndResumedAndAFinishedShiurMovesToTheNextInTheQueue() throws Exception {
        tapInRow(B, QUEUE);
        // The second add comes over a second later, so the two entries' times differ and the
        // newest-first order is fixed.
        Thread.sleep(1100);
        tapInRow(V, QUEUE); // newest first: V, then B
        until(() -> queued() == 2);
        tapInRow(V, R.id.btn_play);
        // V first in the queue means it has a next entry.
        until(() -> playing(V, 75) && state().hasNext());
        expand();
        drag(50000);
        tap(ViewMainPlayer.class, R.id.btnNext);
        until(() -> playing(B, 60) && state().hasPrevious());
        tap(ViewMainPlayer.class, R.id.btnPrev);
        // Coming back to V resumes at least at the 50 s point it was dragged to.
        until(() -> playing(V, 75) && state().getPosition() >= 50000);
        String id = state().getCurrentItem().identifier;
        // Polls for at most 50 × 200 ms, or 10 s of real time, because progress is saved on the
        // player's own ticks.
        for (int t = 0; t < 50 && ProgressRepository.getInstance(app.activity()).getProgress(id) <= 50000; t++) {
            Thread.sleep(200); // saved on the player's ticks, which follow real time
            app.settle(50);
        }
        assertTrue(ProgressRepository.getInstance(app.activity()).getProgress(id) > 50000);
        // 73 s of a 75 s shiur plays out quickly and hands over to B.
        drag(73000);
        until(() -> playing(B, 60));
        // Tapping each queue button again removes the entry, emptying the queue.
        tapInRow(V, QUEUE);
        tapInRow(B, QUEUE);
        until(() -> queued() == 0);
    }

    /** Plays this row's shiur; whether the sponsor clip (3 s) played first. */
    private boolean playWithClip(String title, long seconds) throws Exception {
        List<Long> durations = new ArrayList<>();
        // Records the duration, in seconds, of every state the bus publishes while the row plays.
        io.reactivex.disposables.Disposable seen = AppMediaRxBus.positionSubject.subscribe(s -> durations.add(s.getDuration() / 1000));
        tapInRow(title, R.id.btn_play);
        until(() -> playing(title, seconds));
        seen.dispose();
        // Only the 3 s sponsor clip gives a duration of 3.
        return durations.contains(3L);
    }

    @Test
    public void theSponsorClipPlaysBeforeAShiurAtMostOnceAnHour() throws Exception {
        assertTrue(playWithClip(V, 75));
        // The clip has just played, so the next shiur skips it.
        assertFalse(playWithClip(B, 60));
        Prefs prefs = ((MyApp) app.activity().getApplication()).getPrefs();
        // 59 minutes is still inside the hour, so no clip; 61 minutes is past it, so the clip
        // plays again.
        prefs.lastPlayedSponsorDatePref.set(new java.util.Date(System.currentTimeMillis() - 59 * 60000));
        assertFalse(playWithClip(V, 75));
        prefs.lastPlayedSponsorDatePref.set(new java.util.Date(System.currentTimeMillis() - 61 * 60000));
        assertTrue(playWithClip(B, 60));
    }

    /** A sponsor clip that fails to load leaves the next shiur tapped to play. */
    @Test
    public void aFailedSponsorClipLetsTheNextShiurPlay() throws Exception {
        Prefs prefs = ((MyApp) app.activity().getApplication()).getPrefs();
        // Appending to the sponsor clip's URL makes it fail to load.
        prefs.sponsoredAudioUrlPref.set(prefs.sponsoredAudioUrlPref.get() + "-missing");
        tapInRow(V, R.id.btn_play);
        until(() -> state().getError() != null);
        tapInRow(B, R.id.btn_play);
        // B must still play after the clip's error.
        until(() -> playing(B, 60));
    }

    /** Played to its end, a shiur starts again from its beginning. */
    @Test
    public void aShiurPlayedToItsEndPlaysAgainFromTheStart() throws Exception {
        tapInRow(B, R.id.btn_play);
        until(() -> playing(B, 60));
        expand();
        // 58 s of a 60 s shiur runs to the end, where playback stops being ready.
        drag(58000);
        until(() -> !state().isReady());
        tap(ViewMainPlayer.class, R.id.btnPlay);
        // Playing again starts near the beginning, within the first 10 s.
        until(() -> state().isReady() && state().getPosition() > 0 && state().getPosition() < 10000);
    }

    /** Offline, a shiur not downloaded (its file's host does not resolve) fails: one dialog, for every update carrying the error. */
    @Test
    public void aPlaybackErrorShowsItsDialogOnce() throws Exception {
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) app.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // No active network makes the app offline; the original info is kept so it can be
        // restored.
        shadowOf(network).setActiveNetworkInfo(null);
        List<PlaybackState.PlaybackError> errors = new ArrayList<>();
        io.reactivex.disposables.Disposable seen = AppMediaRxBus.positionSubject.subscribe(s -> errors.add(s.getError()));
        tapInRow("Bava Metzia 2a: Two Who Hold a Garment", R.id.btn_play);
        until(() -> state().getError() != null);
        // 3 s more lets the bus publish several updates that carry the same error.
        app.settle(3000);
        seen.dispose();
        // Keeps only the entries that are the very same error object as the final state's.
        errors.removeIf(e -> e != state().getError());
        assertTrue(errors.size() > 1);
        List<android.app.Dialog> shown = dialogs();
        // Several updates carry the error, yet only one dialog is shown.
        assertEquals(1, shown.size());
        assertEquals(app.activity().getString(R.string.error_playing_offline), ((TextView) shown.get(0).findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) shown.get(0)).getButton(-1).performClick();
        shadowOf(network).setActiveNetworkInfo(online);
        tapInRow(V, R.id.btn_play);
        until(() -> playing(V, 75));
        // Playing successfully afterwards opens no further dialog.
        assertEquals(1, dialogs().size());
    }

    /** This test's activity's dialogs (an earlier test's activity still gets the bus's updates). */
    private List<android.app.Dialog> dialogs() {
        List<android.app.Dialog> mine = new ArrayList<>();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            // Unwraps the dialog's context through its ContextWrapper chain until it reaches this
            // activity or a context that wraps nothing.
            while (c != app.activity() && c instanceof android.content.ContextWrapper) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (c == app.activity()) {
                mine.add(d);
            }
        }
        return mine;
    }

    /** The offline message needs an unknown host, no network and no download; anything else is the generic one. */
    @Test
    public void theErrorMessageIsChosenByCauseNetworkAndDownload() throws Exception {
        Context context = app.activity();
        DataSpec spec = new DataSpec(android.net.Uri.EMPTY);
        Exception unknownHost = new RuntimeException(new HttpDataSourceException(new java.net.UnknownHostException(), spec, 1));
        Exception other = new RuntimeException(new HttpDataSourceException(new java.io.IOException(), spec, 1));
        MediaItem item = new MediaItem("1", null, V, "", null, null);
        String generic = context.getString(R.string.error);
        // Unknown host while online gives the generic message.
        assertEquals(generic, new PlaybackState.PlaybackError(item, unknownHost).getMessage(context));
        shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(context.getString(R.string.error_playing_offline), new PlaybackState.PlaybackError(item, unknownHost).getMessage(context));
        assertEquals(generic, new PlaybackState.PlaybackError(item, other).getMessage(context));
        // The download flag is private and set by reflection; once the item counts as downloaded,
        // even an unknown host offline gives the generic message.
        Field downloaded = MediaItem.class.getDeclaredField("downloaded");
        downloaded.setAccessible(true);
        downloaded.set(item, true);
        assertEquals(generic, new PlaybackState.PlaybackError(item, unknownHost).getMessage(context));
    }
}
