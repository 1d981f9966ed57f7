/*
 * Tests a shiur's details screen, reached by tapping a title on the main screen's lists after
 * signing in with a stored session. The static helpers are shared with other test classes: top()
 * finds the innermost visible screen through the nested fragment managers, found() and tapExact()
 * locate text views by text, and press() clicks and then drains the main looper. The checks cover
 * the shown fields and the rows that open landing pages, the speaker avatar fallback, play and
 * pause through AppMediaRxBus, the server-side queue, the share and report intents, documents in a
 * WebView, HTML shiurim, duration and date texts, and a cleared browse cache.
 */
package org.caltetor.app;

import static org.caltetor.app.BrowseScreensTest.tap;
import static org.caltetor.app.DiscoverTest.back;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import java.util.Arrays;

import org.caltetor.app.media.AppMediaRxBus;
import org.caltetor.app.media.AppMediaService;
import org.caltetor.app.model.Bookmark;
import org.caltetor.app.model.Shiur;
import org.caltetor.app.model.ShiurResponse;
import org.caltetor.app.model.TeacherInfo;
import org.caltetor.app.web.ApiServiceHolder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A shiur's details screen, opened from the main screen's lists, signed in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ShiurDetailsTest {
    @After
    public void end() {
        // Stops services after each test, such as the media service started in the play test.
        AppHost.stopServices();
    }


    /** Signs in from the launcher with a stored session (so the browse caches load) and waits for Discover. */
    static AppHost signedIn() throws Exception {
        // The session is stored before launch, so the launcher goes straight to ActivityMain and
        // the browse caches load.
        AppHost.storeSession();
        AppHost app = AppHost.launch();
        // Waits until the launcher has handed over to ActivityMain, then allows 1500 ms for
        // Discover to fill.
        return app.settleUntil(() -> app.activity() instanceof ActivityMain).settle(1500);
    }

    /** Taps the text that the screen shown shows exactly so. */
    static AppHost tapExact(AppHost app, String text) throws Exception {
        // Appending "\n" to both sides turns startsWith into an exact match. Searching for "Abc"
        // becomes "Abc\n", which does not match a view reading "Abcd". The first match is used.
        View view = found(top(app).getView(), text + "\n", new java.util.ArrayList<>()).get(0);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        press(view);
        return app.settle(2000);
    }

    /** The shown text views under the view whose text starts so (with "\n" added: is exactly so). */
    static java.util.List<TextView> found(View view, String text, java.util.List<TextView> into) {
        // Only views that are shown are collected, so text in hidden views or hidden tabs is
        // ignored.
        if (view instanceof TextView && view.isShown() && (((TextView) view).getText() + "\n").startsWith(text)) {
            into.add((TextView) view);
        }
        // Recurses depth-first into every child and adds matches to the one list passed down.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found(((ViewGroup) view).getChildAt(i), text, into);
        }
        return into;
    }

    /** Taps a view; the looper then runs what the tap posted (ButterKnife re-enables clicks so). */
    static void press(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The innermost screen of the tab shown. */
    static Fragment top(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            // Fragments of inactive tabs are skipped by requiring both visibility and menu
            // visibility. The search then descends to the innermost such screen.
            if (f.isVisible() && f.isMenuVisible()) {
                Fragment inner = top(f.getChildFragmentManager());
                return inner != null ? inner : f;
            }
        }
        // Null when no fragment at this level qualifies, in which case the caller returns its own
        // fragment.
        return null;
    }

    static Fragment top(AppHost app) {
        return top(((FragmentActivity) app.activity()).getSupportFragmentManager());
    }

    static <T extends View> T inTop(AppHost app, int id) {
        // Searches only the top screen's view, so views with the same id in other screens are not
        // returned.
        return top(app).getView().findViewById(id);
    }

    static boolean shows(AppHost app, String... texts) {
        return app.texts().containsAll(Arrays.asList(texts));
    }

    static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns. Tests call this once before an
        // action to drop earlier intents, so the next call sees only what that action started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void detailsShowTheShiurAndEachRowOpensItsScreen() throws Exception {
        AppHost app = tap(signedIn(), "Blessings Before Food");
        assertTrue(app.texts().toString(), shows(app, "Rabbi Noam Feld", "Dec 20, 2023", "Which bracha comes first, in a short written guide.",
                "Riverside Center", "Laws of Brachos", "Halacha for Today", "Collection", "Shabbos Handbook"));
        tap(app, "Shabbos Handbook");
        tap(app, "Preparing the Shabbos Candles");
        assertTrue(app.texts().toString(), shows(app, "Preparing the Shabbos Candles", "00:55", "Dec 15, 2023"));
        // Each row must open a FragmentLandingPage, and back() returns to the details before the
        // next row.
        for (String row : new String[] {"Riverside Center", "Laws of Shabbos", "Halacha for Today", "Rabbi Noam Feld"}) {
            tap(app, row);
            assertEquals(row, FragmentLandingPage.class, top(app).getClass());
            back(app);
        }
    }

    @Test
    public void aSpeakerRowWithoutAPhotoShowsThePlaceholder() throws Exception {
        AppHost app = tap(signedIn(), "Blessings Before Food");
        Fragment details = top(app);
        // The shiur is taken from the screen's own ViewModel, so the changes below are what
        // populateItems will draw.
        Shiur shiur = new ViewModelProvider(details).get(FragmentShiurDetails.ShiurViewModel.class).shiur;
        TeacherInfo teacher = shiur.teachers.remove(0);
        // The avatar is still the loaded photo, because the list is not redrawn until
        // populateItems runs.
        app.settleUntil(() -> ((ImageView) inTop(app, R.id.ivAvatar)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) inTop(app, R.id.ivAvatar)).getDrawable() instanceof BitmapDrawable);
        java.lang.reflect.Method populate = FragmentShiurDetails.class.getDeclaredMethod("populateItems");
        populate.setAccessible(true);
        // Redraws the list with no teacher left.
        populate.invoke(details);
        app.settle(500);
        teacher.teacherId = "199";
        // A teacher with id "199" and no photo URL is added back, and redrawing shows the
        // GradientDrawable placeholder.
        teacher.photoUrl = null;
        shiur.teachers.add(teacher);
        populate.invoke(details);
        app.settle(500);
        assertTrue(((ImageView) inTop(app, R.id.ivAvatar)).getDrawable() instanceof GradientDrawable);
    }

    @Test
    public void playFromDetailsLoadsTheShiurThenPausesIt() throws Exception {
        AppHost app = tap(signedIn(), "Vayera: Open Tents");
        // Drains the queue of started services, so the next one read is the one the play tap
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        press(inTop(app, R.id.btnPlay));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs the real AppMediaService from that intent, so it publishes the loaded item on the
        // state subject.
        AppHost.startService(AppMediaService.class, started);
        app.settleUntil(() -> AppMediaRxBus.stateSubject.getValue().getCurrentItem() != null);
        assertEquals("shiur_5", AppMediaRxBus.stateSubject.getValue().getCurrentItem().identifier);
        assertEquals("Vayera: Open Tents and Open Hearts", ((TextView) app.view(R.id.miniPlayer).findViewById(R.id.tvTitle)).getText());
        // A second play tap on the loaded shiur sends ACTION_PLAY_PAUSE instead of loading it
        // again.
        press(inTop(app, R.id.btnPlay));
        java.lang.reflect.Field command = AppMediaRxBus.class.getDeclaredField("completionSubject");
        command.setAccessible(true);
        assertEquals((Long) PlaybackStateCompat.ACTION_PLAY_PAUSE, ((io.reactivex.subjects.BehaviorSubject<?>) command.get(null)).getValue());
    }

    @Test
    public void queueButtonAddsAndRemovesTheShiur() throws Exception {
        AppHost app = tap(signedIn(), "Berachos 5a");
        press(inTop(app, R.id.btnFave));
        // Goes back and reopens the details so the button state is read from a freshly built
        // screen.
        tap(back(app.settle(1500)), "Berachos 5a");
        // The queue is checked on the server through the API, not in the UI.
        assertTrue(serverQueue().contains("3"));
        // A queued shiur shows the alternate tinted icon; after removal it shows the primary one.
        assertEquals(ViewUtils.getIconTintedAlt(app.activity()), ((ImageButton) inTop(app, R.id.btnFave)).getDrawable());
        press(inTop(app, R.id.btnFave));
        app.settle(1500);
        assertFalse(serverQueue().contains("3"));
        assertEquals(ViewUtils.getIconTintedPrimary(app.activity()), ((ImageButton) inTop(app, R.id.btnFave)).getDrawable());
    }

    private static java.util.List<String> serverQueue() {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (Bookmark b : ApiServiceHolder.getApi(RuntimeEnvironment.getApplication()).getQueue().blockingGet()) {
            ids.add(b.shiurId);
        }
        return ids;
    }

    @Test
    public void shareSendsTheLectureLink() throws Exception {
        AppHost app = tap(signedIn(), "Vayera: Open Tents");
        // Drops any activity intent left from opening the details.
        nextStarted();
        press(inTop(app, R.id.btnShare));
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ViewUtils.buildLectureUrl("5"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reportAProblemWritesToSupport() throws Exception {
        AppHost app = tap(signedIn(), "Vayera: Open Tents");
        nextStarted();
        app.clickText("I'd like to report a problem");
        Intent mail = nextStarted();
        assertEquals("Problem with Shiur: Vayera: Open Tents and Open Hearts", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body begins with the shiur's id, title and teacher, followed by the app version
        // on Android, whose exact value is not checked.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Support Information: [ShiurID = 5, ShiurTitle = Vayera: Open Tents and Open Hearts, Teacher = Rabbi Dovid Kessler, App Version = Android "));
    }

    static void assertWebView(AppHost app, String title, String file) throws Exception {
        assertEquals(title, ((androidx.appcompat.widget.Toolbar) inTop(app, R.id.toolbar)).getTitle());
        android.webkit.WebView page = inTop(app, R.id.webView);
        // The page is opened in an embedded document viewer. The file URL is the server's base URL
        // with "api/" replaced by the files host path, then URL-encoded.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + android.net.Uri.encode(AppHost.server().baseUrl().replace("api/", "files.lecture-host.example/") + file),
                shadowOf(page).getLastLoadedUrl());
        // The loading view stays visible until the page reports 100% progress, and then it is
        // hidden.
        assertEquals(View.VISIBLE, inTop(app, R.id.content_loading).getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, inTop(app.settle(100), R.id.content_loading).getVisibility());
    }

    @Test
    public void documentsOpenInTheWebView() throws Exception {
        AppHost app = tap(tap(signedIn(), "Blessings Before Food"), "Shabbos Handbook");
        View row = found(top(app).getView(), "Halacha of Shabbos Lamps", new java.util.ArrayList<>()).get(0);
        // Climbs from the matching title to its row, the direct child of the RecyclerView, so that
        // row's own play button is pressed.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        press(row.findViewById(R.id.btn_play));
        assertWebView(app.settle(1500), "Halacha of Shabbos Lamps", "docs/14.pdf");
        // Reopening the document's details shows no queue button, and its play button opens the
        // same web view.
        tap(back(app), "Halacha of Shabbos Lamps");
        assertEquals(View.GONE, inTop(app, R.id.btnFave).getVisibility());
        press(inTop(app, R.id.btnPlay));
        assertWebView(app.settle(1500), "Halacha of Shabbos Lamps", "docs/14.pdf");
    }

    @Test
    public void htmlShiurimWithTextOpenTheirDetailsOthersTheLecturePage() throws Exception {
        AppHost app = tap(signedIn(), "Blessings Before Food");
        // A shiur with no media to play shows no play button.
        assertEquals(View.GONE, inTop(app, R.id.btnPlay).getVisibility());
        Shiur html = new Shiur();
        html.id = "9";
        html.title = "Yehoshua Chapter 1";
        html.mediaType = "HTML";
        html.date = "2024-01-05T09:00:00";
        html.text = "<p>Be strong</p>";
        // An HTML shiur that has text opens its own details screen, with the teacher and date
        // shown and no minutes-left label.
        ViewUtils.openDocument(app.activity(), (AppFragment) top(app), html);
        assertTrue(app.settle(2000).texts().toString(), shows(app, "Yehoshua Chapter 1", "Jan 5, 2024", "Mrs. Leah Marcus"));
        assertEquals(View.GONE, inTop(app, R.id.tvMinLeft).getVisibility());
        html.text = null;
        nextStarted();
        // Without text, the same shiur opens the lecture page URL as a new activity.
        ViewUtils.openDocument(app.activity(), (AppFragment) top(app), html);
        assertEquals(Uri.parse(ViewUtils.buildLectureUrl("9")), nextStarted().getData());
        ShiurResponse found = new ShiurResponse();
        found.shiurId = "7";
        found.mediaTypeName = "Video";
        // A video search result opens the lecture page for id "7".
        ViewUtils.openShiur(app.activity(), (AppFragment) top(app), found);
        assertEquals(Uri.parse(ViewUtils.buildLectureUrl("7")), nextStarted().getData());
        found.mediaTypeName = "HTML";
        found.title = "Chayei Sarah";
        found.date = "2023-11-09T20:00:00";
        // As HTML, the result opens the details screen, whose description comes from the server
        // for id "7".
        ViewUtils.openShiur(app.activity(), (AppFragment) top(app), found);
        assertTrue(app.settle(2000).texts().toString(), shows(app, "Chayei Sarah", "Nov 9, 2023", "Why the Torah describes the purchase of the cave in such detail."));
    }

    @Test
    public void durationAndDateTexts() throws Exception {
        Shiur shiur = new Shiur();
        // "00:45:10.5" drops the zero hours and the fraction to read "45:10". "01:02:03" stays as
        // it is, and a two-part "45:10" gives null.
        for (String[] length : new String[][] {{"00:45:10.5", "45:10"}, {"01:02:03", "01:02:03"}, {"45:10", null}}) {
            shiur.length = length[0];
            assertEquals(length[1], shiur.getDurationText());
        }
        ShiurResponse found = new ShiurResponse();
        // 65 s reads "01:05". 3725 s is 1 h 2 min 5 s and reads "01:02:05", both on the response
        // and on the Shiur made from it.
        for (long seconds : new long[] {65, 3725}) {
            found.durationSeconds = seconds;
            String text = seconds == 65 ? "01:05" : "01:02:05";
            assertEquals(text, found.getDurationText());
            assertEquals(text, found.toShiur().getDurationText());
        }
        // An ISO timestamp from 3 × 86400000 ms ago must format as "3 days ago".
        String threeDaysAgo = com.zenrirex.util.DateUtils.isoFormat.format(new java.util.Date(System.currentTimeMillis() - 3 * 86400000L));
        assertEquals("3 days ago", com.zenrirex.util.DateUtils.format(threeDaysAgo, com.zenrirex.util.DateUtils.RELATIVE));
    }

    @Test
    public void aMissingBrowseCacheShowsItsMessageAndStillTheShiur() throws Exception {
        AppHost app = signedIn();
        // With the browse cache cleared, the details show the cache message alongside the shiur's
        // description.
        org.caltetor.app.web.cache.ApiCacheManager.clearCache(app.activity());
        tap(app, "Vayera: Open Tents");
        assertTrue(app.texts().toString(), shows(app, "Cache not available", "Avraham's hospitality and what it asks of us."));
    }
}
