/*
 * Drives the browse screens end to end under Robolectric. A session is stored through a real
 * login, the main activity is opened, and each screen is pushed through the innermost visible
 * TransitionFragment's navigateForward. Assertions read the visible texts that AppHost collects.
 * Taps go by shown text, and every step is followed by a fixed settle so the app's requests to the
 * stub server and its main-looper work can finish.
 */
package org.caltetor.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browse screens, opened from the main screen with a stored session, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {

    /** Signs in as the demo account and waits for the main screen's Discover tab. */
    static AppHost signedIn() throws Exception {
        // Login comes first so the opened screen finds a saved session. The 4000 ms settle gives
        // the Discover tab time to load.
        AppHost.storeSession();
        return AppHost.open(ActivityMain.class).settle(4000);
    }

    /**
     * Taps the first visible text starting with this prefix, climbing to a clickable ancestor. It
     * then settles 2000 ms so the next screen can load.
     */
    static AppHost tap(AppHost app, String text) throws Exception {
        return app.clickText(text).settle(2000);
    }

    /** Opens a screen from the screen shown, through the app's own navigation. */
    static AppHost show(AppHost app, androidx.fragment.app.Fragment screen) throws Exception {
        // Navigation starts from the deepest visible screen, so the new screen is pushed from
        // whichever nested screen is shown.
        top(((androidx.fragment.app.FragmentActivity) app.activity()).getSupportFragmentManager()).navigateForward(screen);
        return app.settle(3000);
    }

    /** The innermost shown screen. */
    private static app.fragment.TransitionFragment top(androidx.fragment.app.FragmentManager fm) {
        // Searches depth first over visible fragments. A visible TransitionFragment found among a
        // fragment's children wins over the fragment itself. The first visible branch that yields
        // one is returned, and invisible fragments are skipped. Null means no visible
        // TransitionFragment exists.
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            app.fragment.TransitionFragment found = f.isVisible() ? top(f.getChildFragmentManager()) : null;
            if (found != null || (f.isVisible() && f instanceof app.fragment.TransitionFragment)) {
                return found != null ? found : (app.fragment.TransitionFragment) f;
            }
        }
        return null;
    }

    /**
     * A prefix match, used for rows whose text ends in a count in parentheses.
     */
    static boolean shows(AppHost app, String prefix) {
        return app.texts().stream().anyMatch(t -> t.startsWith(prefix));
    }

    @Test
    public void publicationsOpenTheirLandingPage() throws Exception {
        AppHost app = show(signedIn(), BrowsePublicationsFragment.newInstance());
        // The prefixes ending in "(" match rows shown as a title plus a count. The tapped row's
        // landing page is then recognised by its bare title.
        assertTrue(app.texts().toString(), shows(app, "Shabbos Handbook (") && shows(app, "Annual Journal ("));
        tap(app, "Talmud Study Guides (");
        assertTrue(app.texts().toString(), app.texts().contains("Talmud Study Guides"));
    }

    @Test
    public void categoriesWithShiurimOpenGroupedSubCategories() throws Exception {
        AppHost app = show(signedIn(), BrowseCategoriesFragment.newInstance());
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.Arrays.asList("Talmud", "Parsha", "Halacha")));
        // A category with no shiurim must not be listed.
        assertFalse(app.texts().contains("Machshava"));
        tap(app, "Talmud");
        // The opened category shows a tier name and subcategory rows with their counts.
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.Arrays.asList("Seder Zeraim", "Berachos (4)", "Shabbos (1)")));
        tap(app, "Berachos (4)");
        assertTrue(app.texts().toString(), app.texts().contains("Berachos"));
    }

    @Test
    public void teachersHideHiddenOnesAndFilterBySearch() throws Exception {
        AppHost app = show(signedIn(), TeachersFragment.newInstance());
        assertTrue(app.texts().toString(), shows(app, "Rabbi Eli Adler (") && shows(app, "Mrs. Leah Marcus ("));
        // A teacher the server marks hidden must not appear.
        assertFalse(shows(app, "Rabbi Noam Feld"));
        // Opening the search field and typing part of a name should narrow the list to matching
        // teachers. The settles let the filter run.
        app.activity().findViewById(R.id.action_search).performClick();
        app.settle(500);
        app.type(R.id.etSearchQuery, "Kess").settle(1000);
        assertTrue(app.texts().toString(), shows(app, "Rabbi Dovid Kessler (") && !shows(app, "Rabbi Eli Adler"));
        tap(app, "Rabbi Dovid Kessler (");
        assertTrue(app.texts().toString(), app.texts().contains("Rabbi Dovid Kessler"));
    }

    @Test
    public void venuesByTierOpenTheirLandingPage() throws Exception {
        AppHost app = show(signedIn(), VenueMiddleTiersFragment.newInstance());
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.Arrays.asList("Main Campus", "Community", "Online")));
        tap(app, "Community");
        assertTrue(app.texts().toString(), shows(app, "North Shul (") && shows(app, "Riverside Center ("));
        assertFalse(shows(app, "Old Annex"));
        tap(app, "North Shul (");
        assertTrue(app.texts().toString(), app.texts().contains("North Shul"));
        app.rotate().settle(1000);   // the tab keeps the screen shown
        assertTrue(app.texts().toString(), app.texts().contains("North Shul"));
    }

    @Test
    public void seriesInNavigationOpenTheirLandingPage() throws Exception {
        AppHost app = show(signedIn(), VenuesFragment.newInstance());
        // Series not shown in navigation are left out.
        assertTrue(app.texts().toString(), shows(app, "Parsha Insights (") && !shows(app, "Archive Talks"));
        tap(app, "Daf Yomi (");
        assertTrue(app.texts().toString(), app.texts().contains("Daf Yomi"));
    }

    @Test
    public void moreListsFromDiscoverOpenTheirScreens() throws Exception {
        AppHost app = signedIn();
        // Reads the homepage lists already loaded into the activity's MainViewState, so the
        // preloaded screens get the same data the Discover tab holds.
        FragmentDiscover.HomepageDetails home = androidx.lifecycle.ViewModelProviders.of((androidx.fragment.app.FragmentActivity) app.activity())
                .get(ActivityMain.MainViewState.class).discoverLiveData.getValue();
        show(app, PreloadedSeriesFragment.newInstance("Recommended Series", home.home.data.featuredSeries));
        assertTrue(app.texts().toString(), shows(app, "Parsha Insights") && !shows(app, "Mishna Review"));
        tap(app, "Parsha Insights");
        assertTrue(app.texts().toString(), app.texts().contains("Parsha Insights") && !shows(app, "Halacha for Today"));
        show(app, PreloadedShiursFragment.newInstance("Featured Shiurim", home.home.data.editorsPicks));
        tap(app, "Vayera: Open Tents");
        // The shiur's page shows its full title, and the earlier series screen must no longer be
        // visible.
        assertTrue(app.texts().toString(), shows(app, "Vayera: Open Tents and Open Hearts") && !shows(app, "Parsha Insights"));
    }
}
