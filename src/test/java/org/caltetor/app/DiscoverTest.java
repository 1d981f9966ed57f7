/*
 * Exercises the Discover tab and the landing pages it opens, starting from the launcher activity
 * after a real login against the stub server. Favourites are set on the server through the API
 * before launch and cleared after each test, so the favourite rows depend only on the keys each
 * test passes. Lookups are confined to the ViewPager page in view. Text matching is exact unless
 * the text ends in "(". Taps climb to the nearest clickable ancestor. Some tests edit the loaded
 * homepage data in place and trigger the view model to redraw.
 */
package org.caltetor.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.caltetor.app.model.Series;
import org.caltetor.app.web.ApiService;
import org.caltetor.app.web.ApiServiceHolder;
import org.caltetor.app.web.cache.ApiCacheManager;
import org.caltetor.app.web.link.DailyLearning;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Discover tab, its rows and the landing pages, signed in through the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DiscoverTest {

    /**
     * Looked up on each call rather than stored, so a reset of ApiServiceHolder's instance by
     * pointAt takes effect.
     */
    static ApiService api() {
        return ApiServiceHolder.getApi(RuntimeEnvironment.getApplication());
    }

    /**
     * Each key is "type:id", split at the colon into favoriteType and favoriteKey, so "series:302"
     * gives series and 302. Each call blocks until the server answers and uses the stored session
     * token.
     */
    static void fave(boolean add, String... keys) {
        for (String key : keys) {
            com.google.gson.JsonObject json = new com.google.gson.JsonObject();
            json.addProperty("favoriteType", key.split(":")[0]);
            json.addProperty("favoriteKey", key.split(":")[1]);
            json.addProperty("userToken", ((MyApp) RuntimeEnvironment.getApplication()).getPrefs().tokenPref.get());
            (add ? api().addFavorite(json) : api().removeFavorite(json)).blockingGet();
        }
    }

    /**
     * Reads each list fresh from the server and removes every favourite, so favourites from one
     * test don't reach the next test's Discover screen.
     */
    @After
    public void clearFaves() {
        api().getTeachers(false).blockingGet().stream().filter(t -> t.favorite).forEach(t -> fave(false, "teacher:" + t.id));
        api().getSeries(false).blockingGet().stream().filter(t -> t.favorite).forEach(t -> fave(false, "series:" + t.id));
        api().getVenues(false).blockingGet().stream().filter(t -> t.favorite).forEach(t -> fave(false, "location:" + t.id));
    }

    /** Signs in with just these favourites; the launcher loads the caches and opens Discover. */
    static AppHost signedIn(String... faves) throws Exception {
        // The session is stored first because clearing and adding favourites both send its token.
        AppHost.storeSession();
        new DiscoverTest().clearFaves();
        fave(true, faves);
        AppHost app = AppHost.launch();
        // The launcher activity moves on to ActivityMain by itself. The second wait is for a late
        // Discover row, which shows the page has loaded.
        app.settleUntil(() -> app.activity() instanceof ActivityMain);
        return app.settleUntil(() -> shows(app, "Learn at communities"));
    }

    static View page(AppHost app) {
        // The page in view is the child whose left edge equals the pager's scroll offset.
        ViewPager pager = app.view(R.id.viewPager);
        for (int i = 0; ; i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
    }

    /** The shown views with this text; a text ending in "(" (a count follows) matches the start. */
    static List<View> find(View view, String text, List<View> found) {
        // Non-text or hidden views count as an empty string, so they never match a non-empty text.
        // A text ending in "(" matches as a prefix, so "Series (" matches "Series (12)". Every
        // match is collected, in depth-first order.
        String shown = view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : "";
        if (shown.equals(text) || text.endsWith("(") && shown.startsWith(text)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), text, found);
        }
        return found;
    }

    static boolean shows(AppHost app, String... texts) {
        // True only if every given text appears on the page in view.
        return Arrays.stream(texts).allMatch(t -> !find(page(app), t, new ArrayList<>()).isEmpty());
    }

    static void must(AppHost app, String... texts) {
        assertTrue(app.texts().toString(), shows(app, texts));
    }

    /** Taps the text shown (exactly) on the shown tab, or the view with that id in its row. */
    static AppHost tap(AppHost app, String text, int... id) throws Exception {
        // Tries the matches in order. From each it climbs to the first ancestor with a click
        // listener, or, when an id is given, to the first ancestor containing that id, which is
        // then clicked. The climb stops at a RecyclerView, so it stays within the row; a match
        // that reaches one is skipped and the next is tried.
        for (View view : find(page(app), text, new ArrayList<>())) {
            while (view != null && (id.length > 0 ? view.findViewById(id[0]) == null : !view.hasOnClickListeners())) {
                view = view.getParent() instanceof RecyclerView ? null : (View) view.getParent();
            }
            if (view != null) {
                (id.length > 0 ? view.findViewById(id[0]) : view).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return app;
            }
        }
        throw new AssertionError(text + " not in " + app.texts());
    }

    /** Taps the text, then waits for the screen it opens to show these texts. */
    static AppHost open(AppHost app, String text, String... shown) throws Exception {
        // settleUntil gives up after 20 s, and must then fails with the screen's texts.
        tap(app, text).settleUntil(() -> shows(app, shown));
        must(app, shown);
        return app;
    }

    static FragmentDiscover discover(AppHost app) {
        // The Discover screen is the first child of the pager's page-0 fragment. That fragment is
        // found by the FragmentPagerAdapter tag "android:switcher:" + pager id + ":" + position.
        return (FragmentDiscover) ((FragmentActivity) app.activity()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getChildFragmentManager().getFragments().get(0);
    }

    static FragmentDiscover.HomepageDetails home(AppHost app) {
        // Tests read these homepage lists, and some change them in place.
        return new ViewModelProvider((FragmentActivity) app.activity()).get(ActivityMain.MainViewState.class).discoverLiveData.getValue();
    }

    static AppHost back(AppHost app) throws Exception {
        app.activity().onBackPressed();
        return app.settle(1500);
    }

    /**
     * Six venue favourites overflow the favourite venues row: one is missing from Discover and
     * shows on the "View more" screen.
     */
    @Test
    public void discoverShowsItsRowsAndTheFullFavouriteLists() throws Exception {
        AppHost app = signedIn("location:201", "location:202", "location:203", "location:204", "location:205", "location:206",
                "teacher:101", "series:302");
        must(app, "Daf Yomi with Rabbi Adler", "Rabbi Eli Adler (", "Parsha Insights (",
                "Old Annex (", "View more", "Vayera: Open Tents and Open Hearts", "Halacha for Today", "Recently Uploaded", "Vayera",
                "Berachos 5", "Mishna Berachos", "Yehoshua", java.text.NumberFormat.getNumberInstance(java.util.Locale.US).format(api().getDailyBrowse().blockingGet().totalShiur)
                + " SHIURIM AND COUNTING!", "Featured publications", "Learn at communities");
        assertFalse(shows(app, "Evening Webcast ("));
        assertTrue(app.view(R.id.laySponsoredMessage).isShown());
        assertFalse(app.click(R.id.btnCloseSponsoredMessage).view(R.id.laySponsoredMessage).isShown());

        open(app, "View more", "Main Beis Medrash (", "Evening Webcast (");
        open(app, "Evening Webcast (", "venue", "Evening Webcast");
        FragmentDiscover.HomepageDetails home = home(app);
        BrowseScreensTest.show(app, PreloadedTeachersFromBrowseFragment.newInstance("Favorite Teachers", home.teachers));
        open(app, "Rabbi Eli Adler (", "speaker", "Rabbi Eli Adler");
        BrowseScreensTest.show(app, PreloadedSeriesFromBrowseFragment.newInstance("Favorite Series", home.series));
        open(app, "Parsha Insights (", "series", "Parsha Insights");
        BrowseScreensTest.show(app, PreloadedDetailsItemFragment.newInstance("speaker", "Teachers",
                api().getLandingPageDetails("series", "302").blockingGet().teachers, true, null, null, null, null));
        open(app, "Mrs. Leah Marcus", "Search results", "Vayera Source Sheet");

        // Favourites another teacher and fetches a shiur's details, then refreshes. The refresh is
        // triggered by calling setRefreshing and onRefresh directly, since there is no swipe. The
        // reloaded page must show both favourites and a Recently Viewed row.
        app.click(R.id.navigation_discover).settle(1000);
        fave(true, "teacher:102");
        api().getShiurDetails("5").blockingGet();
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) page(app).findViewById(R.id.swiperefresh)).setRefreshing(true);
        discover(app).onRefresh();
        app.settleUntil(() -> shows(app, "Rabbi Dovid Kessler ("));
        must(app, "Rabbi Dovid Kessler (", "Rabbi Eli Adler (", "Recently Viewed");
    }

    @Test
    public void slidesOpenAnInAppSearchOrTheBrowser() throws Exception {
        AppHost app = signedIn();
        // The first slide opens an in-app search. Its filters show as texts, and its results leave
        // out non-matching shiurim.
        open(app, "Daf Yomi with Rabbi Adler", "Search results", "berachos", "Rabbi Eli Adler", "Berachos 5a: Accepting Hardship with Love");
        assertFalse(shows(app, "Vayera: Open Tents and Open Hearts"));
        back(app);
        ((ViewPager) page(app).findViewById(R.id.viewPager)).setCurrentItem(2, false);
        app.settle(300);
        tap(app, "Learn with Us");
        Intent browser = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.learning.example/", browser.getDataString());
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        AppHost app = signedIn("teacher:103");
        // Each row lists the text to tap and then the texts the opened screen must show. back
        // returns to Discover before the next row.
        String[][] rows = {
            {"Mrs. Leah Marcus (", "Search results", "Yehoshua Chapter 1: Be Strong and Courageous"},
            {"Vayera: Open Tents and Open Hearts", "About this shiur", "Avraham's hospitality and what it asks of us."},
            {"Halacha for Today", "series", "Practical halacha, one topic at a time."},
            {"Vayera", "category", "Vayera Source Sheet"},
            {"Yehoshua", "category", "Yehoshua Chapter 1: Be Strong and Courageous"},
            {"Featured publications", "Talmud Study Guides ("},
            {"Teachers for women", "Rabbi Dovid Kessler ("},
            {"Browse categories", "Halacha"},
            {"Learn at communities", "Main Campus"},
            {"Berachos 5", "Select daf", "Berachos 5: Study Guide"}};
        for (String[] row : rows) {
            back(open(app, row[0], Arrays.copyOfRange(row, 1, row.length)));
        }
    }

    @Test
    public void landingPageShowsItsDetailsAndLists() throws Exception {
        AppHost app = signedIn();
        tap(app, "Parsha Insights").settleUntil(() -> shows(app, "About this series"));
        must(app, "series", "Parsha Insights", "A short thought on the weekly Torah portion.", "See all shiurim for this series",
                "Recently Added", "Top Shiurim", "Featured Shiurim", "Popular Categories", "Chayei Sarah", "Venues", "North Shul", "Mrs. Leah Marcus");
        // The series landing page shows its avatar.
        assertEquals(View.VISIBLE, page(app).findViewById(R.id.ivAvatar).getVisibility());
        open(app, "Mrs. Leah Marcus", "Parsha Insights", "Mrs. Leah Marcus", "Vayera Source Sheet");
        assertFalse(shows(app, "Vayera: Open Tents and Open Hearts"));
    }

    static boolean faved(AppHost app, String type, String id) {
        // Takes the server's favourite flag and requires ApiCacheManager's answer to match it, so
        // every call also checks that the cache follows the server. Any type other than series is
        // looked up among teachers.
        boolean server = type.equals("series") ? api().getSeries(false).blockingGet().stream().anyMatch(s -> s.id.equals(id) && s.favorite)
                : api().getTeachers(false).blockingGet().stream().anyMatch(t -> t.id.equals(id) && t.favorite);
        assertEquals(server, ApiCacheManager.getInstance(app.activity()).isFavorite(type, id).blockingGet());
        return server;
    }

    static AppHost press(AppHost app, int id) {
        page(app).findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return app;
    }

    static boolean followShown(AppHost app) {
        // The button counts as showing the followed state only when its drawable is the very
        // object getIconPlain returns, since the comparison is by reference.
        return ((ImageButton) page(app).findViewById(R.id.btnFave)).getDrawable() == ViewUtils.getIconPlain(app.activity());
    }

    @Test
    public void followAndFaveButtonsChangeTheFavourites() throws Exception {
        AppHost app = signedIn();
        tap(app, "Daf Yomi").settleUntil(() -> shows(app, "About this series"));
        assertFalse(followShown(app));
        // Each press toggles the favourite. The 1500 ms settle lets the request finish before the
        // server and the cache are compared.
        press(app, R.id.btnFave).settle(1500);
        assertTrue(faved(app, "series", "301") && followShown(app));
        press(app, R.id.btnFave).settle(1500);
        assertFalse(faved(app, "series", "301") || followShown(app));
        back(app);
        // On a list row the fave control is found by id within the row. Its label then offers
        // removal.
        tap(app, "Halacha for Today", R.id.btn_fave).settle(1500);
        assertTrue(faved(app, "series", "304") && shows(app, "Remove from favorites"));
        tap(app, "Vayera: Open Tents and Open Hearts").settleUntil(() -> shows(app, "About this shiur"));
        tap(app, "Rabbi Dovid Kessler", R.id.btnFave).settle(1500);
        assertTrue(faved(app, "speaker", "102"));
    }

    @Test
    public void shareALandingPage() throws Exception {
        AppHost app = signedIn();
        open(app, "Learn at communities", "Community");
        open(app, "Community", "North Shul (");
        tap(app, "North Shul (").settleUntil(() -> shows(app, "About this venue"));
        page(app).findViewById(R.id.btnShare).performClick();
        // The app starts a chooser, and the share intent sits in its EXTRA_INTENT with the venue
        // name as subject and a search link carrying the venue id.
        Intent share = shadowOf(app.activity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("North Shul", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://www.lecture-site.example/search?location=203", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void searchLinksKeepTheCachedFacetsOnly() throws Exception {
        AppHost app = signedIn();
        // A slide URL with several filters. Ids unknown to the cached lists, such as teacher 999,
        // are expected to be left out, and the remaining facets show as texts on the results
        // screen.
        discover(app).onSlideUrl("https://www.caltetor.org/search?s=shabbos&teacher=999&venue=201&series=304&category=0,451,412");
        app.settleUntil(() -> shows(app, "Laws of Shabbos"));
        must(app, "Search results", "shabbos", "Main Beis Medrash", "Halacha for Today", "Laws of Shabbos");
        assertFalse(shows(app, "Shabbos"));
    }

    static void pointAt(String url) throws Exception {
        // Clears ApiServiceHolder's singleton, so the next API use starts over with the new base
        // URL set.
        System.setProperty("caltetor.api.url", url);
        java.lang.reflect.Field instance = ApiServiceHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aFailedFavouriteRollsBack() throws Exception {
        AppHost app = signedIn();
        tap(app, "Daf Yomi").settleUntil(() -> shows(app, "About this series"));
        String url = System.getProperty("caltetor.api.url");
        // An address the app cannot reach makes the favourite request fail. The finally block
        // restores the real URL even if an assertion fails, so faved and later tests reach the
        // server again.
        pointAt("http://127.0.0.1:9/api/");
        try {
            press(app, R.id.btnFave).settle(1500);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // After the failure a dialog shows, and both the button and the cached favourite are
            // back to not favourited.
            assertFalse(followShown(app) || ApiCacheManager.getInstance(app.activity()).isFavorite("series", "301").blockingGet());
        } finally {
            pointAt(url);
        }
        assertFalse(faved(app, "series", "301"));
    }

    @Test
    public void aSeriesRowWithoutAnImageShowsThePlaceholder() throws Exception {
        AppHost app = signedIn();
        // Edits the loaded featured list in place. It waits for the first series' image, takes the
        // series out and redraws, then puts it back with a new id and no image URL. Setting
        // loading to false is how this test rebuilds the rows.
        List<Series> featured = home(app).home.data.featuredSeries;
        Series series = featured.get(0);
        app.settleUntil(() -> avatar(app, series.getName()).getDrawable() instanceof BitmapDrawable);
        assertTrue(avatar(app, series.getName()).getDrawable() instanceof BitmapDrawable);
        Runnable rebuild = () -> new ViewModelProvider(discover(app)).get(FragmentDiscover.DiscoverViewModel.class).loading.setValue(false);
        featured.remove(0);
        rebuild.run();
        app.settle(500);
        series.seriesId = "399";
        series.imageUrl = null;
        featured.add(0, series);
        rebuild.run();
        app.settle(500);
        // With no image URL, the avatar shows a GradientDrawable placeholder.
        assertTrue(avatar(app, series.getName()).getDrawable() instanceof GradientDrawable);
    }

    static ImageView avatar(AppHost app, String name) {
        // Climbs from the first view showing the name to the nearest ancestor that contains an
        // iv_avatar view.
        View row = find(page(app), name, new ArrayList<>()).get(0);
        while (row.findViewById(R.id.iv_avatar) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.iv_avatar);
    }

    @Test
    public void todayRowsComeFromTheDailyLearning() throws Exception {
        AppHost app = signedIn();
        DailyLearning daily = home(app).info.data;
        // An empty parsha name and a null daf are expected to remove those Today rows, and the
        // changed Nach name must replace the old one.
        daily.parsha.name = "";
        daily.daf = null;
        daily.nach.name = "Shoftim";
        new ViewModelProvider(discover(app)).get(FragmentDiscover.DiscoverViewModel.class).loading.setValue(false);
        app.settle(500);
        // Today's date with the full month name, a two-digit day and the year, in US English.
        String date = new java.text.SimpleDateFormat("MMMM dd, yyyy", java.util.Locale.US).format(new java.util.Date());
        must(app, "Today", date, "Mishna Berachos", "Shoftim");
        assertFalse(shows(app, "Vayera") || shows(app, "Berachos 5") || shows(app, "Yehoshua"));
    }
}
