/*
 * Exercises search under Robolectric: the Search tab, a term's paged results, the filter sheets,
 * facets handed in from other screens, and the actions on result rows. Most tests type a term, tap
 * search and wait until FragmentSearchResults has rows. They then read its adapter's counts, the
 * laid-out rows or the visible texts. Screens are found by searching depth-first through nested
 * child fragment managers, while the two filter sheets are DialogFragments found by tag in the
 * activity's manager. One test points the API at other servers through DiscoverTest.pointAt and
 * restores the saved caltetor.api.url in a finally block.
 */
package org.caltetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.sun.net.httpserver.HttpServer;
import com.zenrirex.util.GsonPreference;

import io.reactivex.subjects.BehaviorSubject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.caltetor.app.media.AppMediaRxBus;
import org.caltetor.app.media.AppMediaService;
import org.caltetor.app.media.MediaItem;
import org.caltetor.app.media.PlaybackState;
import org.caltetor.app.media.QueueRepository;
import org.caltetor.app.model.ShiurResponse;
import org.caltetor.app.web.GsonUtil;
import org.caltetor.app.web.link.SearchResponse;
import org.caltetor.app.web.link.SearchResponse.FacetItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search: the Search tab, a term's results page by page, the filter sheet, facets chosen elsewhere, result rows. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Tags of the filter sheet and of the View All sheet opened from it, both looked up in the
     * activity's support fragment manager.
     */
    private static final String FILTERS = "DFragmentSearchFilters", VIEW_ALL = "DFragmentSearchFiltersViewAll";

    private static AppHost searchTab() throws Exception {
        return BrowseScreensTest.signedIn().click(R.id.navigation_search).settle(500);
    }

    private static AppHost searchFor(String term) throws Exception {
        AppHost app = searchTab().type(R.id.et_search, term).click(R.id.btn_search);
        // Returns only once the results screen holds at least one row, so callers can read counts
        // right away.
        return app.settleUntil(() -> shown(app) > 0);
    }

    /** The shown screen of this class, in the nested fragment managers. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(AppHost app, Class<T> cls) {
        // The unchecked cast is sound because find only returns a fragment that passed
        // cls.isInstance.
        return (T) find(((FragmentActivity) app.activity()).getSupportFragmentManager(), cls);
    }

    private static Fragment find(FragmentManager fm, Class<?> cls) {
        for (Fragment f : fm.getFragments()) {
            // A visible fragment of the class matches. Otherwise its child fragments are searched,
            // and the first match in getFragments order wins.
            Fragment found = cls.isInstance(f) && f.isVisible() ? f : find(f.getChildFragmentManager(), cls);
            if (found != null) {
                return found;
            }
        }
        // Null when no visible fragment of the class exists anywhere in the tree.
        return null;
    }

    private static FragmentSearchResults results(AppHost app) {
        return shown(app, FragmentSearchResults.class);
    }

    /** The number of results the results screen holds. */
    private static int shown(AppHost app) {
        FragmentSearchResults results = results(app);
        // Reads 0 while the results screen or its adapter does not exist yet, so settleUntil can
        // poll from the moment of the search tap.
        return results == null || results.adapter == null ? 0 : results.adapter.getMainItemCount();
    }

    /** The count of all results, as the screen took it from the first page. */
    private static int found(AppHost app) {
        // The total count the server reported, not the number loaded so far. For "archive" it is
        // 31 while 30 rows are shown.
        return results(app).adapter.getEndlessTargetCount();
    }

    /** The teachers of the result rows laid out. */
    private static Set<String> teachers(AppHost app) {
        Set<String> names = new HashSet<>();
        // Only the children currently laid out are read, so rows scrolled off screen are not
        // counted; the set drops repeated names.
        RecyclerView rows = list(results(app));
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_teacher)).getText().toString());
        }
        return names;
    }

    private static RecyclerView list(Fragment screen) {
        return screen.getView().findViewById(R.id.recycler_view);
    }

    private static android.app.Dialog sheet(AppHost app, String tag) {
        // Looked up in the activity's own manager, not a child one, because the sheets are shown
        // from there.
        return ((DialogFragment) ((FragmentActivity) app.activity()).getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Scrolls the list to its end, as a user's swipe does. */
    private static AppHost scrollEnd(AppHost app, RecyclerView list) throws Exception {
        // Scrolls to the last adapter position; the settle lets layout run and any load-more it
        // triggers start.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return app.settle(300);
    }

    /** Taps the text that starts so in the open sheet of this tag. */
    private static void sheetTap(AppHost app, String tag, String text) throws Exception {
        // Searches the sheet's decor view, then climbs to the nearest clickable ancestor as
        // tapDialog does.
        View view = AppHost.find(sheet(app, tag).getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.settle(500);
    }

    private static void openFilters(AppHost app) throws Exception {
        // The filter action is clicked through its view in the activity's toolbar.
        app.activity().findViewById(R.id.search_filter_menu_item).performClick();
        app.settle(1000);
    }

    @Test
    public void searchTabShowsTodayAndOpensCategories() throws Exception {
        AppHost app = searchTab();
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Search", "Today", "Vayera")));
        // The explore headings lie further down the list, so they are checked after scrolling to
        // its end.
        assertTrue(scrollEnd(app, list(shown(app, FragmentSearch.class))).texts().toString(), app.texts().containsAll(Arrays.asList("Explore", "Teachers", "Venues", "Series")));
        BrowseScreensTest.tap(app, "Categories");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Talmud", "Parsha")));
    }

    @Test
    public void aRotationWithTheFilterSheetsOpenClosesThem() throws Exception {
        // An empty term still lists results.
        AppHost app = searchFor("");
        openFilters(app);
        // The categories group is scrolled to its end to bring "View All" into reach, which opens
        // the second sheet over the first.
        sheetTap(scrollEnd(app, sheet(app, FILTERS).findViewById(R.id.radioGroupCategories)), FILTERS, "View All");
        app.rotate();
        FragmentManager fm = ((FragmentActivity) app.activity()).getSupportFragmentManager();
        // After the rotation, neither sheet's tag is in the manager, and the results screen is
        // shown again.
        assertTrue(app.texts().toString(), fm.findFragmentByTag(FILTERS) == null && fm.findFragmentByTag(VIEW_ALL) == null
                && app.texts().contains("Search results"));
    }

    @Test
    public void aTermShowsItsResultsPageByPage() throws Exception {
        AppHost app = searchFor("archive");
        // The first page brings 30 rows out of 31 found.
        assertEquals(30, shown(app));
        assertEquals(31, found(app));
        assertTrue(app.texts().toString(), app.texts().contains("Archive Talk 31"));
        // Reaching row 29, the last loaded row, requests the next page, which adds the one
        // remaining row.
        list(results(app)).scrollToPosition(29);
        app.settleUntil(() -> shown(app) > 30);
        assertEquals(31, shown(app));
        list(results(app)).scrollToPosition(30);
        // Calling onLoadMore directly after the one-row page adds nothing more, and the count
        // stays at 31.
        results(app).onLoadMore(31, 2);   // a partial page is the last
        app.settle(1500);
        assertEquals(31, shown(app));
    }

    @Test
    public void theFilterSheetNarrowsViewAllAppliesAndClearWidens() throws Exception {
        AppHost app = searchFor("");
        // The unfiltered total, used to tell when a filter narrows the results and when Clear
        // restores them.
        int all = found(app);
        openFilters(app);
        // Each facet entry shows its count in parentheses.
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Rabbi Eli Adler (5)", "Berachos (4)",
                "Daf Yomi (4)", "Main Beis Medrash (4)", "Talmud Study Guides (4)")));
        sheetTap(app, FILTERS, "Rabbi Eli Adler (");
        sheetTap(app, FILTERS, "Apply");
        // Applying the teacher facet lowers the total, and the filter bar appears with that
        // choice.
        app.settleUntil(() -> found(app) < all);
        assertTrue(app.texts().toString(), app.texts().contains("Rabbi Eli Adler") && ((View) app.view(R.id.filter_bar)).isShown());
        openFilters(app);
        sheetTap(app, FILTERS, "Clear");
        // Clear brings back exactly the unfiltered total.
        app.settleUntil(() -> found(app) == all);
        assertEquals(all, found(app));
        openFilters(app);
        sheetTap(scrollEnd(app, sheet(app, FILTERS).findViewById(R.id.radioGroupCategories)), FILTERS, "View All");
        // A category with one match is reached only through the View All list. After applying it,
        // exactly one result is found.
        sheetTap(scrollEnd(app, sheet(app, VIEW_ALL).findViewById(R.id.recyclerView)), VIEW_ALL, "Shabbos (1)");
        sheetTap(app, FILTERS, "Apply");
        app.settleUntil(() -> found(app) == 1);
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Shabbos", "Shabbos 2a: Carrying Between Domains")));
    }

    @Test
    public void aFailedNextPageDropsItsFooterAndAnEmptyAnswerShowsNoResults() throws Exception {
        AppHost app = searchFor("archive");
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);   // answers {} to each request
        empty.createContext("/", x -> { x.sendResponseHeaders(200, 2); x.getResponseBody().write("{}".getBytes()); x.close(); });
        empty.start();
        // The current API address is kept so the finally block can restore it for later tests.
        String url = System.getProperty("caltetor.api.url");
        try {
            // Points requests at a local port, so the next-page requests below fail.
            DiscoverTest.pointAt("http://127.0.0.1:9/api/");
            // Scrolling through rows 0, 15 and 29 reaches the end of the first page and triggers
            // load-more against the failing address.
            for (int row : new int[] {0, 15, 29}) {
                list(results(app)).scrollToPosition(row);
                app.settle(300);
            }
            app.settle(1500);
            // The adapter is back to the 30 data rows, so the loading footer row was removed on
            // failure.
            assertEquals(30, results(app).adapter.getItemCount());   // the loading footer is gone
            // Points the API at the local server that answers "{}".
            DiscoverTest.pointAt("http://127.0.0.1:" + empty.getAddress().getPort() + "/api/");
            results(app).onRefresh();   // as a swipe does
            app.settle(1500);
            // A reply without results shows the empty-search title instead of rows.
            assertTrue(app.texts().toString(), app.texts().contains(app.activity().getString(R.string.search_empty_title)));
        } finally {
            // Restores the API address and shuts down the local server even if an assert above
            // failed.
            DiscoverTest.pointAt(url);
            empty.stop(0);
        }
    }

    @Test
    public void aTeacherFromHisPageShowsHisShiurimUntilTheChipIsCleared() throws Exception {
        // The teacher's landing page with id "102" is opened directly; its "See all shiurim" opens
        // results filtered to that teacher.
        AppHost app = BrowseScreensTest.show(BrowseScreensTest.signedIn(),
                FragmentLandingPage.newInstance("speaker", "102", "Rabbi Dovid Kessler", null));
        BrowseScreensTest.tap(app, "See all shiurim");
        app.settleUntil(() -> shown(app) > 0);
        int his = found(app);
        // Every laid-out row belongs to the one teacher.
        assertEquals(Collections.singleton("Rabbi Dovid Kessler"), teachers(app));
        assertTrue(app.texts().toString(), app.texts().contains("Rabbi Dovid Kessler"));
        // The close button on the filter bar's chip removes the teacher filter, so the total
        // grows.
        tap(app.view(R.id.filter_bar), R.id.btn_close);
        app.settleUntil(() -> found(app) > his);
        assertEquals(View.GONE, ((View) app.view(R.id.filter_bar)).getVisibility());
        app.rotate().settleUntil(() -> shown(app) > 0 && found(app) > his);   // the cleared chip stays cleared
        assertEquals(View.GONE, ((View) app.view(R.id.filter_bar)).getVisibility());
    }

    @Test
    public void aResultRowSharesQueuesPlaysPausesAndOpens() throws Exception {
        AppHost app = searchFor("berachos 5");
        RecyclerView rows = list(results(app));
        View audio = rows.getChildAt(0);
        tap(audio, R.id.btn_share);
        // The share tap starts a chooser, and the intent inside its EXTRA_INTENT carries the
        // lecture URL of shiur "3".
        Intent share = shadowOf(app.activity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ViewUtils.buildLectureUrl("3"), share.getStringExtra(Intent.EXTRA_TEXT));

        QueueRepository queue = QueueRepository.getInstance(app.activity());
        tap(audio, R.id.btn_add_to_queue);
        // Queue state is read from QueueRepository itself; the row's label then switches to
        // "Remove from queue".
        app.settleUntil(() -> queue.isQueued("3").blockingGet());
        assertEquals("Remove from queue", ((TextView) audio.findViewById(R.id.btn_add_to_queue)).getText().toString());
        tap(audio, R.id.btn_add_to_queue);
        app.settleUntil(() -> !queue.isQueued("3").blockingGet());
        assertFalse(queue.isQueued("3").blockingGet());

        tap(audio, R.id.btn_play);
        // The first play tap starts AppMediaService and stores "shiur_3" as the now-playing item.
        assertEquals(AppMediaService.class.getName(), shadowOf(app.activity().getApplication()).getNextStartedService().getComponent().getClassName());
        GsonPreference<MediaItem> nowPlaying = MyApp.getInstance(app.activity()).getPrefs().nowPlayingPref;
        assertEquals("shiur_3", nowPlaying.get().identifier);
        PlaybackState state = AppMediaRxBus.stateSubject.getValue();   // as the service reports the shiur playing
        // The private setters on the current PlaybackState are called by reflection, and the state
        // is published again, so the row sees its shiur loaded and ready.
        invoke(state, "setCurrentItem", nowPlaying.get());
        invoke(state, "setPlayerState", Player.STATE_READY);
        AppMediaRxBus.stateSubject.onNext(state);
        app.settle(100);
        // With its shiur playing, the row's play tap sends ACTION_PLAY_PAUSE on the private
        // completionSubject instead of loading the shiur again.
        tap(audio, R.id.btn_play);
        Field completion = AppMediaRxBus.class.getDeclaredField("completionSubject");
        completion.setAccessible(true);
        assertEquals(Long.valueOf(PlaybackStateCompat.ACTION_PLAY_PAUSE), ((BehaviorSubject<?>) completion.get(null)).getValue());
        // Resets the shared state and the preference so the taps that follow don't see a shiur
        // playing.
        invoke(state, "setCurrentItem", (Object) null);
        invoke(state, "setPlayerState", Player.STATE_IDLE);
        nowPlaying.set(null);

        // Tapping the row's content opens the details screen, and Back returns to the results.
        tap(audio, R.id.smContentView);
        app.settleUntil(() -> shown(app, FragmentShiurDetails.class) != null);
        app.activity().onBackPressed();
        app.settleUntil(() -> results(app) != null);
        // A PDF result without a duration key gets a null length and still opens its details.
        ShiurResponse guide = GsonUtil.fetch(ShiurResponse.class, "{\"shiurid\":\"4\",\"mediatypename\":\"PDF\"}");   // no duration key
        assertNull(guide.toShiur().length);
        results(app).onItemClicked(guide);
        app.settleUntil(() -> shown(app, FragmentShiurDetails.class) != null);
        app.activity().onBackPressed();
        app.settleUntil(() -> results(app) != null);
        // The second row is a study guide; its play button opens it in the web view.
        tap(list(results(app)).getChildAt(1), R.id.btn_play);
        app.settleUntil(() -> shown(app, FragmentWebView.class) != null);
        assertTrue(app.texts().toString(), app.texts().contains("Berachos 5: Study Guide"));
    }

    /** Taps a view of the row; the main looper then runs what the tap posted. */
    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before the test reads any state.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void invoke(Object target, String name, Object value) throws Exception {
        // Only the runtime class's own declared methods are searched, and every method with that
        // name is invoked with the one value.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(target, value);
            }
        }
    }

    @Test
    public void facetListsComeFromTheFirstPageOnly() {
        // Single quotes are swapped for double quotes before parsing, to keep the JSON readable in
        // source.
        SearchResponse first = GsonUtil.fetch(SearchResponse.class, ("{'response':{'numFound':1},'facet_counts':{'facet_fields':{"
                + "'teachers':[{'TeacherName':'Rabbi Eli Adler','TeacherId':'101'}],'locations':[{'LocationName':'North Shul','LocationId':'203','Match':'3'}],"
                + "'subcategories':[{'categoryName':'Talmud','SubcategoryId':'411','Subcategoryname':'Berachos'}]}}}").replace('\'', '"'));
        SearchResponse.SearchResult facets = first.toSearchResult();
        // TeacherId maps to id, Subcategoryname to label, categoryName to secondaryLabel,
        // LocationId to id, and Match to count.
        assertEquals("101 Berachos Talmud 203 3", facets.teachers.get(0).id + " " + facets.subcategories.get(0).label + " "
                + facets.subcategories.get(0).secondaryLabel + " " + facets.locations.get(0).id + " " + facets.locations.get(0).count);
        // Facet fields absent from the reply become empty lists.
        assertTrue(facets.series.isEmpty() && facets.collections.isEmpty());
        // A reply without facet_counts yields no SearchResult at all.
        assertNull(GsonUtil.fetch(SearchResponse.class, "{\"response\":{\"numFound\":1}}").toSearchResult());
    }

    private static FacetItem facet(String label, String id) {
        // Only the label and the id are set; the two other arguments stay null.
        return new FacetItem(label, null, id, null);
    }

    @Test
    public void everyFacetIsSentAsItsOwnParameterAndShownInOrder() throws Exception {
        // The facets are given as teacher, subcategory, location, series and collection, each sent
        // as its own request parameter.
        AppHost app = BrowseScreensTest.show(BrowseScreensTest.signedIn(), FragmentSearchResults.newInstance("",
                facet("Rabbi Eli Adler", "101"), facet("Berachos", "411"), facet("Main Beis Medrash", "201"),
                facet("Daf Yomi", "301"), facet("Talmud Study Guides", "501")));
        app.settleUntil(() -> shown(app) > 0);
        // The server answers these five filters with two results.
        assertEquals(2, shown(app));
        // The chips are shown in a fixed order, with the series before the location, which is not
        // the order the facets were passed in.
        assertEquals(Arrays.asList("Rabbi Eli Adler", "Berachos", "Daf Yomi", "Main Beis Medrash", "Talmud Study Guides"),
                app.texts().subList(app.texts().indexOf("Rabbi Eli Adler"), app.texts().indexOf("Rabbi Eli Adler") + 5));
    }
}
