package org.caltetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.caltetor.app.media.AppMediaRxBus;
import org.caltetor.app.media.AppMediaService;
import org.caltetor.app.model.Shiur;
import org.caltetor.app.web.ApiServiceHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A shiur's details screen, opened from the main screen's lists after signing in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ShiurDetailsTest {

    /** Signs in from the launcher with a stored session, so the browse caches are loaded, and waits for Discover. */
    static AppHost signedIn() throws Exception {
        AppHost.storeSession();
        AppHost app = AppHost.launch();
        return app.settleUntil(() -> app.activity() instanceof ActivityMain).settle(1500);
    }

    static AppHost tap(AppHost app, String text) throws Exception {
        return app.clickText(text).settle(2000);
    }

    static AppHost back(AppHost app) throws Exception {
        app.activity().onBackPressed();
        return app.settle(1000);
    }

    /** The innermost shown screen. */
    static Fragment top(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f.isVisible() && f.isMenuVisible()) {
                Fragment inner = top(f.getChildFragmentManager());
                return inner != null ? inner : f;
            }
        }
        return null;
    }

    static Fragment top(AppHost app) {
        return top(((FragmentActivity) app.activity()).getSupportFragmentManager());
    }

    static <T extends View> T inTop(AppHost app, int id) {
        return top(app).getView().findViewById(id);
    }

    static boolean shows(AppHost app, String... texts) {
        return app.texts().containsAll(java.util.Arrays.asList(texts));
    }

    /** Taps a view; the main looper then runs what the tap posted (ButterKnife re-enables clicks so). */
    static void press(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void detailsShowTheShiurAndEachRowOpensItsScreen() throws Exception {
        AppHost app = tap(signedIn(), "Blessings Before Food");
        assertTrue(app.texts().toString(), shows(app, "Rabbi Noam Feld", "Dec 20, 2023", "Which bracha comes first, in a short written guide.",
                "Venue", "Riverside Center", "Categories", "Laws of Brachos", "Series", "Halacha for Today", "Collection", "Shabbos Handbook"));
        assertTrue(app.texts().toString(), app.texts().stream().anyMatch(t -> t.startsWith("When several foods")));
        tap(app, "Shabbos Handbook");
        assertTrue(top(app) instanceof FragmentSearchResults);
        tap(app, "Preparing the Shabbos Candles");
        assertTrue(app.texts().toString(), shows(app, "Preparing the Shabbos Candles", "00:55", "Dec 15, 2023", "Rabbi Noam Feld", "Laws of Shabbos"));
        for (String row : new String[] {"Riverside Center", "Laws of Shabbos", "Halacha for Today", "Rabbi Noam Feld"}) {
            tap(app, row);
            assertEquals(row, FragmentLandingPage.class, top(app).getClass());
            assertTrue(app.texts().toString(), shows(app, row));
            back(app);
        }
    }

    @Test
    public void playFromDetailsLoadsTheShiurIntoThePlayer() throws Exception {
        AppHost app = tap(signedIn(), "Vayera: Open Tents");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        press(inTop(app, R.id.btnPlay));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppMediaService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AppMediaService.class, started).create().startCommand(0, 1);
        app.settleUntil(() -> AppMediaRxBus.stateSubject.getValue().getCurrentItem() != null);
        assertEquals("shiur_5", AppMediaRxBus.stateSubject.getValue().getCurrentItem().identifier);
        android.widget.TextView mini = ((ViewMiniPlayer) app.view(2131231003)).findViewById(R.id.tvTitle);
        assertEquals("Vayera: Open Tents and Open Hearts", mini.getText().toString());
        press(inTop(app, R.id.btnPlay));
        java.lang.reflect.Field command = AppMediaRxBus.class.getDeclaredField("completionSubject");
        command.setAccessible(true);
        assertEquals((Long) Constants.SIZE_512, ((io.reactivex.subjects.BehaviorSubject<?>) command.get(null)).getValue());
    }

    @Test
    public void queueButtonAddsAndRemovesTheShiur() throws Exception {
        AppHost app = tap(signedIn(), "Berachos 5a");
        View fave = inTop(app, R.id.btnFave);
        press(fave);
        app.settle(1500);
        assertTrue(serverQueue().contains("3"));
        back(app);
        tap(app, "Berachos 5a");
        assertEquals(ViewUtils.getIconTintedAlt(app.activity()), ((android.widget.ImageButton) inTop(app, R.id.btnFave)).getDrawable());
        press(inTop(app, R.id.btnFave));
        app.settle(1500);
        assertFalse(serverQueue().contains("3"));
        assertEquals(ViewUtils.getIconTintedPrimary(app.activity()), ((android.widget.ImageButton) inTop(app, R.id.btnFave)).getDrawable());
    }

    private static java.util.List<String> serverQueue() {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (org.caltetor.app.model.Bookmark b : ApiServiceHolder.getApi(RuntimeEnvironment.getApplication()).getQueue().blockingGet()) {
            ids.add(b.shiurId);
        }
        return ids;
    }

    @Test
    public void shareSendsTheLectureLink() throws Exception {
        AppHost app = tap(signedIn(), "Vayera: Open Tents");
        nextStarted();
        press(inTop(app, R.id.btnShare));
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ViewUtils.buildLectureUrl("5"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reportAProblemWritesToSupport() throws Exception {
        AppHost app = tap(signedIn(), "Vayera: Open Tents");
        nextStarted();
        app.clickText("I'd like to report a problem");
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Problem with Shiur: Vayera: Open Tents and Open Hearts", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Support Information: [ShiurID = 5, ShiurTitle = Vayera: Open Tents and Open Hearts, Teacher = Rabbi Dovid Kessler, App Version = Android "));
    }

    /** The button with this id in the list row that shows the text. */
    static View inRow(AppHost app, String text, int id) {
        View view = find(top(app).getView(), text);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    /** Taps the shown text that is exactly so: the nearest view around it that takes clicks. */
    static AppHost tapExact(AppHost app, String text) throws Exception {
        View view = find(app.activity().getWindow().getDecorView(), text + "\n");
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        press(view);
        return app.settle(2000);
    }

    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown() && (((android.widget.TextView) view).getText() + "\n").startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void assertWebView(AppHost app, String title, String file) throws Exception {
        FragmentWebView web = (FragmentWebView) top(app);
        assertEquals(title, ((androidx.appcompat.widget.Toolbar) inTop(app, R.id.toolbar)).getTitle().toString());
        android.webkit.WebView page = inTop(app, R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("https://docs.google.com/gview?embedded=true&url=")
                && shadowOf(page).getLastLoadedUrl().endsWith(file));
        assertEquals(View.VISIBLE, inTop(app, R.id.content_loading).getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        app.settle(100);
        assertEquals(View.GONE, web.getView().findViewById(R.id.content_loading).getVisibility());
    }

    @Test
    public void documentsOpenInTheWebView() throws Exception {
        AppHost app = signedIn();
        press(inRow(app, "Blessings Before Food", R.id.btn_play));
        app.settle(1500);
        assertWebView(app, "Blessings Before Food: A Quick Guide", "/docs/11.html");
        back(app);
        tap(tap(app, "Blessings Before Food"), "Shabbos Handbook");
        press(inRow(app, "Halacha of Shabbos Lamps", R.id.btn_play));
        app.settle(1500);
        assertWebView(app, "Halacha of Shabbos Lamps", "/docs/14.pdf");
        tap(back(app), "Halacha of Shabbos Lamps");
        assertEquals(View.GONE, inTop(app, R.id.btnFave).getVisibility());
        press(inTop(app, R.id.btnPlay));
        app.settle(1500);
        assertWebView(app, "Halacha of Shabbos Lamps", "/docs/14.pdf");
    }

    @Test
    public void onlyHtmlShiurimWithTheirTextOpenDetailsTheRestTheLecturePage() throws Exception {
        AppHost app = tap(signedIn(), "Blessings Before Food");
        assertEquals(View.GONE, inTop(app, R.id.btnPlay).getVisibility());
        assertEquals(View.GONE, inTop(app, R.id.btnFave).getVisibility());
        Shiur html = new Shiur();
        html.id = "9";
        html.title = "Yehoshua Chapter 1";
        html.mediaType = "HTML";
        html.date = "2024-01-05T09:00:00";
        html.text = "<p>Be strong</p>";
        ViewUtils.openDocument(app.activity(), (AppFragment) top(app), html);
        app.settle(2000);
        assertTrue(app.texts().toString(), shows(app, "Yehoshua Chapter 1", "Jan 5, 2024", "Mrs. Leah Marcus"));
        assertEquals(View.GONE, inTop(app, R.id.tvMinLeft).getVisibility());
        html.text = null;
        nextStarted();
        ViewUtils.openDocument(app.activity(), (AppFragment) top(app), html);
        assertEquals(Uri.parse(ViewUtils.buildLectureUrl("9")), nextStarted().getData());
        org.caltetor.app.model.ShiurResponse video = new org.caltetor.app.model.ShiurResponse();
        video.shiurId = "7";
        video.mediaTypeName = "Video";
        ViewUtils.openShiur(app.activity(), (AppFragment) top(app), video);
        assertEquals(Uri.parse(ViewUtils.buildLectureUrl("7")), nextStarted().getData());
        video.mediaTypeName = "HTML";
        video.title = "Chayei Sarah";
        video.date = "2023-11-09T20:00:00";
        ViewUtils.openShiur(app.activity(), (AppFragment) top(app), video);
        app.settle(2000);
        assertTrue(app.texts().toString(), shows(app, "Chayei Sarah", "Nov 9, 2023", "Why the Torah describes the purchase of the cave in such detail."));
        shadowOf((android.net.ConnectivityManager) app.activity().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ViewUtils.openDocument(app.activity(), (AppFragment) top(app), html);
        assertTrue(app.texts().toString(), shows(app, app.activity().getString(R.string.net_unav_message)));
    }

    @Test
    public void durationAndDateTexts() throws Exception {
        Shiur shiur = new Shiur();
        String[][] lengths = {{"00:45:10.5", "45:10"}, {"01:02:03", "01:02:03"}, {"45:10", null}};
        for (String[] length : lengths) {
            shiur.length = length[0];
            assertEquals(length[0], length[1], shiur.getDurationText());
        }
        org.caltetor.app.model.ShiurResponse found = new org.caltetor.app.model.ShiurResponse();
        for (long[] seconds : new long[][] {{65, 0}, {3725, 1}}) {
            found.durationSeconds = seconds[0];
            String text = seconds[1] == 0 ? "01:05" : "01:02:05";
            assertEquals(text, found.getDurationText());
            assertEquals(text, found.toShiur().getDurationText());
        }
        String threeDaysAgo = com.zenrirex.util.DateUtils.isoFormat.format(new java.util.Date(System.currentTimeMillis() - 3 * 86400000L));
        assertEquals("3 days ago", com.zenrirex.util.DateUtils.format(threeDaysAgo, com.zenrirex.util.DateUtils.RELATIVE));
        assertEquals("Rabbi Eli Adler", com.zenrirex.util.DateUtils.format("Rabbi Eli Adler", com.zenrirex.util.DateUtils.RELATIVE));
    }

    @Test
    public void aMissingBrowseCacheShowsItsMessageAndStillTheShiur() throws Exception {
        AppHost app = signedIn();
        org.caltetor.app.web.cache.ApiCacheManager.clearCache(app.activity());
        tap(app, "Vayera: Open Tents");
        assertTrue(app.texts().toString(), shows(app, "Api Error", "Cache not available", "Avraham's hospitality and what it asks of us."));
    }
}
