/*
 * Robolectric tests that drive the Queue tab end to end against the API, from the list it shows
 * down to downloads, playback and the settings screen. Each test first rewrites the signed-in
 * account's server queue through serverQueue, then launches the app with queueTab, which syncs
 * that queue. The tests reach into the UI through small helpers that find rows by title and tap,
 * pull or open menus, then let the app settle before asserting. Download and network behaviour is
 * steered through the HostDownloads shadow's throttle and the shadowed connectivity manager, and
 * playback is checked through the media bus's latest state.
 */
package org.caltetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import io.reactivex.disposables.Disposable;

import app.fragment.NavHostFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.caltetor.app.media.AppMediaRxBus;
import org.caltetor.app.media.AppMediaService;
import org.caltetor.app.media.MediaItem;
import org.caltetor.app.media.PlaybackState;
import org.caltetor.app.media.QueueRepository;
import org.caltetor.app.model.Bookmark;
import org.caltetor.app.web.ApiService;
import org.caltetor.app.web.ApiServiceHolder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The Queue tab: the queue and its sync, sort, removal, downloads, playing from it, and the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDownloads.class, qualifiers = "h1200dp")
public class QueueTest {
    /**
     * Runs after every test so services started in one test do not keep running into the next.
     */
    @After
    public void end() {
        AppHost.stopServices();
    }

    /**
     * Titles indexed by shiur id, so TITLE[Integer.parseInt(id)] is the title a row for that id
     * shows; a null entry makes row() find no match for that id.
     */
    private static final String[] TITLE = {null, "Berachos 2a: When Does the Evening Shema Begin?", null, null,
            "Berachos 5: Study Guide", "Vayera: Open Tents and Open Hearts", null, null, "Mishna Berachos 1:1 Explained"};

    private static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    private static ApiService api() {
        return ApiServiceHolder.getApi(app());
    }

    /**
     * Request body naming one shiur, the shape both addToQueue and deleteFromQueue take.
     */
    private static JsonObject entry(String id) {
        JsonObject body = new JsonObject();
        body.addProperty("shiurID", id);
        return body;
    }

    /** Signs in; the demo account's queue on the server becomes these shiurim, added a second apart. */
    private static void serverQueue(String... ids) throws Exception {
        AppHost.storeSession();
        // Empties the server queue first so the test starts from exactly the ids passed in.
        serverIds().forEach(id -> api().deleteFromQueue(entry(id)).blockingGet());
        for (String id : ids) {
            // Waiting over a second before each add keeps the add times distinct, which fixes the
            // newest-first order the tests assert, e.g. ("1", "4") lists 4 above 1.
            Thread.sleep(1100);
            api().addToQueue(entry(id)).blockingGet();
        }
    }

    private static List<String> serverIds() {
        List<String> ids = new ArrayList<>();
        api().getQueue().blockingGet().forEach(b -> ids.add(b.shiurId));
        return ids;
    }

    /** Launches the app with the stored session (which syncs the queue) and opens the Queue tab. */
    private static AppHost queueTab() throws Exception {
        // Launching with the stored session is what triggers the queue sync, so serverQueue must
        // run before this.
        AppHost app = AppHost.launch();
        // Waits until the main activity is in front before tapping its bottom navigation.
        app.settleUntil(() -> app.activity() instanceof ActivityMain);
        return app.click(R.id.navigation_manage_queue).settle(1000);
    }

    /** The screen shown in this tab (2 is the Queue). */
    private static Fragment screen(AppHost app, int tab) {
        // Tabs are ViewPager pages found by the pager adapter's "android:switcher:<pager
        // id>:<position>" tag; each page is a NavHostFragment, and the screen inside it may change
        // as the user navigates.
        return ((NavHostFragment) ((FragmentActivity) app.activity()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab)).getCurrentChild();
    }

    /** The rows laid out, in the list's order. */
    private static List<View> rows(AppHost app) {
        RecyclerView list = screen(app, 2).getView().findViewById(R.id.recyclerView);
        List<View> rows = new ArrayList<>();
        // Stops at the first position with no view holder, so only rows that are actually laid out
        // are returned, top to bottom.
        for (int i = 0; i < list.getAdapter().getItemCount() && list.findViewHolderForAdapterPosition(i) != null; i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    private static List<String> titles(AppHost app) {
        List<String> titles = new ArrayList<>();
        rows(app).forEach(row -> titles.add(((TextView) row.findViewById(R.id.tvTitle)).getText().toString()));
        return titles;
    }

    private static View row(AppHost app, String id, int view) {
        // Finds the row by its shown title; if that title is not on screen indexOf gives -1 and
        // get throws, failing the test.
        return rows(app).get(titles(app).indexOf(TITLE[Integer.parseInt(id)])).findViewById(view);
    }

    /**
     * Clicks straight on the view, skipping touch handling, then lets the resulting work run for
     * half a second.
     */
    private static AppHost tap(AppHost app, View view) throws Exception {
        view.performClick();
        return app.settle(500);
    }

    /** Pulls the list down: the refresh layout hands the pull to its listener. */
    private static AppHost pull(AppHost app) throws Exception {
        // The pull gesture itself is not simulated; the layout's private listener is read by
        // reflection and called, which is what a finished pull would do.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen(app, 2).getView().findViewById(R.id.swipeRefreshLayout))).onRefresh();
        // Does not settle, so callers wait for their own condition after the refresh starts.
        return app;
    }

    /** Opens the swipe menu of the row and taps its remove button. */
    private static AppHost remove(AppHost app, String id) throws Exception {
        ((SwipeHorizontalMenuLayout) row(app, id, R.id.swipeRevealLayout)).smoothOpenEndMenu();
        // The row is looked up again because opening the menu may relayout the list.
        return tap(app, row(app, id, R.id.btnDelete));
    }

    /**
     * Runs a toolbar menu item's action as if the user chose it from the menu.
     */
    private static AppHost menu(AppHost app, int item) throws Exception {
        ((Toolbar) screen(app, 2).getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        return app.settle(1000);
    }

    /** Taps the back arrow (the toolbar's first child) of the screen shown in the tab. */
    private static AppHost back(AppHost app, int tab) throws Exception {
        View arrow = ((Toolbar) screen(app, tab).getView().findViewById(R.id.toolbar)).getChildAt(0);
        // Guards that child 0 is the navigation arrow and not the title view before clicking it.
        assertTrue(arrow instanceof ImageButton);
        return tap(app, arrow).settle(1000);
    }

    private static void queue(String id) {
        // Marks the shiur queued locally through the repository, the path that also decides
        // whether to start a download; blockingAwait holds the test until that finishes.
        QueueRepository.getInstance(app()).setQueued(api().getShiurDetails(id).blockingGet(), true).blockingAwait();
    }

    /**
     * A shiur counts as downloaded when the file named "shiur_<id>" exists in the download folder.
     */
    private static boolean downloaded(String id) {
        return DownloadQueue.getDownloadFile(app(), "shiur_" + id).exists();
    }

    /**
     * Counts the requests the HostDownloads shadow of the download manager has received, so
     * repeated downloads of the same shiur show up as extra requests.
     */
    private static int downloads() {
        return ((HostDownloads) Shadow.extract(app().getSystemService(Context.DOWNLOAD_SERVICE))).getRequestCount();
    }

    private static void network(int type, boolean on) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        // The network is both connected and available when on, and disconnected when off.
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0, true, on);
        cm.setNetworkInfo(type, info);
        // Also making it the active network is what a check of the current connection sees.
        cm.setActiveNetworkInfo(info);
    }

    /** Runs the media service that the app started; returns the item its player took. */
    private static MediaItem playing(AppHost app) throws Exception {
        // Robolectric only records started services, so the intent the app sent is taken off the
        // queue and the service is run by hand.
        AppHost.startService(AppMediaService.class, shadowOf(app()).getNextStartedService());
        // The service fills in the current item asynchronously, so the test waits for it.
        app.settleUntil(() -> state().getCurrentItem() != null);
        return state().getCurrentItem();
    }

    private static PlaybackState state() {
        return AppMediaRxBus.stateSubject.getValue();
    }

    @Test
    public void theQueueTabListsTheServersQueueAndPullToRefreshSyncs() throws Exception {
        // The server queue ends with 4 added after 1, so 4 is newest.
        serverQueue("1", "4");
        AppHost app = queueTab();
        assertEquals(Arrays.asList(TITLE[4], TITLE[1]), titles(app));
        assertEquals("Rabbi Eli Adler", ((TextView) row(app, "1", R.id.tvTeacher)).getText());
        assertEquals("00:45", ((TextView) row(app, "1", R.id.tvMinLeft)).getText());
        assertEquals("Jan 8, 2024", ((TextView) row(app, "1", R.id.tvDateRelative)).getText());
        assertTrue(row(app, "1", R.id.btnAction).isEnabled());
        // Row 4's action button is hidden while row 1's is enabled.
        assertFalse(row(app, "4", R.id.btnAction).isShown());
        // Adds a shiur on the server behind the app's back, so only a sync can show it.
        api().addToQueue(entry("5")).blockingGet();
        // After the refresh, 5 appears on top as the newest entry.
        pull(app).settleUntil(() -> titles(app).size() == 3);
        assertEquals(TITLE[5], titles(app).get(0));
    }

    private static Dialog sortDialog(AppHost app) throws Exception {
        app.click(R.id.action_filter).settle(300);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theSortDialogOrdersNewestOrOldestFirstAndKeepsTheChoice() throws Exception {
        serverQueue("1", "5", "8");
        AppHost app = queueTab();
        // Newest first is the default order.
        assertEquals(Arrays.asList(TITLE[8], TITLE[5], TITLE[1]), titles(app));
        Dialog dialog = sortDialog(app);
        assertTrue(((CompoundButton) dialog.findViewById(R.id.radioButtonNewestToOldest)).isChecked());
        tap(app, dialog.findViewById(R.id.radioButtonOldestToNewest)).settleUntil(() -> titles(app).get(0).equals(TITLE[1]));
        assertEquals(Arrays.asList(TITLE[1], TITLE[5], TITLE[8]), titles(app));
        tap(app, dialog.findViewById(R.id.btnClose));
        assertFalse(dialog.isShowing());
        // Reopening the dialog shows the last choice, so the sort order is kept.
        assertTrue(((CompoundButton) sortDialog(app).findViewById(R.id.radioButtonOldestToNewest)).isChecked());
    }

    @Test
    public void theSwipeMenuRemovesAShiurAndChangesMadeOfflineAreSentAtTheNextSync() throws Exception {
        serverQueue("1", "5");
        AppHost app = queueTab();
        // While online a removal reaches the server right away.
        remove(app, "1").settleUntil(() -> titles(app).size() == 1);
        assertEquals(Arrays.asList("5"), serverIds());
        // Dropping mobile data leaves the app with no connection, so the next changes stay local.
        network(ConnectivityManager.TYPE_MOBILE, false);
        remove(app, "5");
        queue("8");
        // The ternary only makes the settle run before titles are read; the list already reflects
        // both offline changes.
        assertEquals(Arrays.asList(TITLE[8]), app.settle(500) != null ? titles(app) : null);
        // The server still has 5 because nothing was sent while offline.
        assertEquals(Arrays.asList("5"), serverIds());
        network(ConnectivityManager.TYPE_MOBILE, true);
        // The sync sends the removal of 5 and the addition of 8, leaving only 8 on the server.
        QueueRepository.getInstance(app()).syncQueue().blockingAwait();
        assertEquals(Arrays.asList("8"), serverIds());
        assertEquals(Arrays.asList(TITLE[8]), app.settle(500) != null ? titles(app) : null);
    }

    @Test
    public void aRowsButtonAndDownloadAllFetchIntoDownloadedMediaAndADownloadedShiurPlaysFromItsFile() throws Exception {
        serverQueue("1", "5");
        AppHost app = queueTab();
        // Throttles the shadow's transfer so the progress spinner stays visible long enough to
        // check.
        HostDownloads.bytesPerSecond = 40000;
        // Tapping a row's action button starts its download and shows a spinner in its place.
        tap(app, row(app, "1", R.id.btnAction)).settleUntil(() -> row(app, "1", R.id.circularProgressBar).isShown());
        assertFalse(row(app, "1", R.id.btnAction).isEnabled() || downloaded("1"));
        // After 0 is set the test waits for the spinner to go and then expects the file present.
        HostDownloads.bytesPerSecond = 0;
        app.settleUntil(() -> !row(app, "1", R.id.circularProgressBar).isShown());
        // Once downloaded, the row's action button stays disabled, and nothing else was fetched.
        assertTrue(downloaded("1") && !downloaded("5") && !row(app, "1", R.id.btnAction).isEnabled());
        // Download all fetches the remaining row; the total of 2 requests shows row 1 was not
        // requested again.
        menu(app, R.id.action_download).settleUntil(() -> !row(app, "5", R.id.btnAction).isEnabled());
        assertTrue(downloaded("5"));
        assertEquals(2, downloads());
        tap(app, row(app, "1", R.id.smContentView));
        // A downloaded shiur plays from its local file through the app's file provider, not from
        // the server URL.
        assertEquals("content://org.caltetor.app.fileprovider/downloaded_media/shiur_1", playing(app).uri.toString());
    }

    @Test
    public void aTappedRowPlaysAndNextAndPreviousFollowTheQueuesOrder() throws Exception {
        // Newest first the list is 8, 5, 4, 1.
        serverQueue("1", "4", "5", "8");
        AppHost app = queueTab();
        // Tapping row 4 opens its details screen in the same tab instead of playing.
        tap(app, row(app, "4", R.id.smContentView)).settle(1000);
        assertTrue(screen(app, 2) instanceof FragmentShiurDetails && app.texts().contains("Jan 11, 2024"));
        app.activity().onBackPressed();
        tap(app.settle(1000), row(app, "5", R.id.smContentView));
        assertEquals("shiur_5", playing(app).identifier);
        // The player's queue index of 5 is 1, after 8.
        assertEquals(1, state().getQueueIndex());
        app.click(R.id.btnNext);
        // Next goes from 5 to 1, passing over 4, the row that opened details instead of playing.
        assertEquals("shiur_1", playing(app).identifier);
        // 1 is last, so there is no next button.
        assertFalse(app.view(R.id.btnNext).isShown());
        // Two taps on previous step back over 5 to 8, again passing over 4.
        app.click(R.id.btnPrev).click(R.id.btnPrev).settleUntil(() -> state().getCurrentItem().identifier.equals("shiur_8"));
        assertEquals(0, state().getQueueIndex());
    }

    @Test
    public void aRowTakingThePlayingRowsPlaceIsNotHighlighted() throws Exception {
        serverQueue("1", "5");
        AppHost app = queueTab();
        tap(app, row(app, "1", R.id.smContentView));
        playing(app);
        // Removes the playing row, so another row can take its place in the list.
        remove(app.settle(500), "1").settleUntil(() -> titles(app).size() == 1);
        queue("4");
        app.settleUntil(() -> titles(app).size() == 2);
        Drawable background = row(app, "4", R.id.smContentView).getBackground();
        // The new row must not keep the playing-now colour of the row it replaced.
        assertFalse(background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == app().getColor(R.color.row_playing_now));
    }

    @Test
    public void settingsKeepTheDownloadModeAndWiFiOnlyAndShowTheVersion() throws Exception {
        serverQueue();
        // Settings are opened from the More tab, which is page 3.
        AppHost app = queueTab().click(R.id.navigation_more).settle(300).clickText("Settings").settle(1000);
        View settings = screen(app, 3).getView();
        CompoundButton auto = settings.findViewById(R.id.btnDownloadAuto), wifiOnly = settings.findViewById(R.id.cbWifiOnly);
        // Defaults are auto download with Wi-Fi only turned on and editable.
        assertTrue(auto.isChecked() && wifiOnly.isChecked() && wifiOnly.isEnabled());
        assertEquals("Version 1", ((TextView) settings.findViewById(R.id.tvVersion)).getText().toString());
        tap(app, settings.findViewById(R.id.btnDownloadManually));
        assertEquals("manual", app().getPrefs().downloadModePref.get());
        // Wi-Fi only has no effect in manual mode, so it is disabled there.
        assertFalse(wifiOnly.isEnabled());
        // Taps auto first, which enables Wi-Fi only again, then taps Wi-Fi only to turn it off.
        tap(tap(app, auto), wifiOnly);
        assertEquals("auto", app().getPrefs().downloadModePref.get());
        assertFalse(app().getPrefs().downloadWifiOnlyPref.getValue());
    }

    @Test
    public void theToolbarsBackArrowsGoBack() throws Exception {
        serverQueue();
        // Settings opened from the Queue toolbar show inside tab 2, so its back arrow returns to
        // the queue.
        AppHost app = back(menu(queueTab(), R.id.action_settings), 2);
        assertTrue(screen(app, 2) instanceof FragmentManageQueue);
        back(app, 2);
        // The queue screen's own back arrow leaves the tab for page 0.
        assertEquals(0, ((ViewPager) app.view(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void queuingDownloadsOnlyInAutoModeAndOnlyOnWiFiWhenThatIsOn() throws Exception {
        serverQueue();
        app().getPrefs().downloadModePref.set("manual");
        queue("1");
        app().getPrefs().downloadModePref.set("auto");
        queue("5");
        // Neither queued shiur is fetched: 1 was queued in manual mode, and 5 in auto mode with
        // Wi-Fi only on and no Wi-Fi.
        assertEquals(0, downloads());
        network(ConnectivityManager.TYPE_WIFI, true);
        queue("8");
        // With Wi-Fi connected, auto mode downloads the newly queued shiur.
        assertEquals(1, downloads());
        network(ConnectivityManager.TYPE_WIFI, false);
        network(ConnectivityManager.TYPE_MOBILE, true);
        app().getPrefs().downloadWifiOnlyPref.set(false);
        queue("2");
        // On mobile data a download starts only after Wi-Fi only is turned off.
        assertEquals(2, downloads());
    }

    @Test
    public void downloadProgressFollowsTheBytesAndAFailedDownloadEndsWithAnError() throws Exception {
        serverQueue();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        // Skips the value a subject already holds when subscribed, so only updates from this
        // test's downloads are recorded.
        Disposable watch = DownloadQueue.progressSubject.skip(DownloadQueue.progressSubject.hasValue() ? 1 : 0)
                .subscribe(items -> items.stream().filter(i -> i.shiurKey.equals("shiur_1")).forEach(i -> progress.add(i.progress)));
        Bookmark one = new Bookmark(), missing = new Bookmark();
        one.shiur = api().getShiurDetails(one.shiurId = "1").blockingGet();
        missing.shiur = api().getShiurDetails(missing.shiurId = "2").blockingGet();
        // Points the second shiur at a file the server does not have, so its download fails.
        missing.shiur.fileUrl = missing.shiur.fileUrl.replace("2.mp3", "missing.mp3");
        // Slow enough that shiur 1 reports at least one value between 0 and 100.
        HostDownloads.bytesPerSecond = 45000;
        DownloadQueue.getInstance(app()).enqueueShiur(one);
        DownloadQueue.getInstance(app()).enqueueShiur(missing);
        // Polls for up to 300 × 100 ms, 30 seconds, until shiur 1 leaves the download queue.
        for (int i = 0; i < 300 && DownloadQueue.getInstance(app()).isQueued("shiur_1"); i++) {
            Thread.sleep(100);
        }
        HostDownloads.bytesPerSecond = 0;
        watch.dispose();
        assertTrue(progress.toString(), progress.stream().anyMatch(p -> p > 0 && p < 100));
        // Progress never goes backwards: the recorded values equal their own sorted copy.
        assertEquals(progress.stream().sorted().collect(Collectors.toList()), progress);
        // Items keep the order they were enqueued in, so 0 is shiur 1 and 1 is shiur 2.
        DownloadQueue.DownloadItem done = DownloadQueue.progressSubject.getValue().get(0);
        DownloadQueue.DownloadItem failed = DownloadQueue.progressSubject.getValue().get(1);
        assertTrue(done.finished && done.progress == 100 && done.error == null && downloaded("1"));
        // A failed download is also marked finished at 100, with the error set and no file left
        // behind.
        assertTrue(failed.finished && failed.progress == 100 && failed.error != null && !downloaded("2"));
    }
}
