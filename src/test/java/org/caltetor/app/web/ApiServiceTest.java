/*
 * Calls the app's API service and its ApiCacheManager against the lectures API, with the seeded
 * account's session stored before each test. The tests cover prefetching into the caches,
 * searching with a teacher filter and with paging, marking a favourite teacher, and resolving the
 * server's login error. Each call is made blocking with blockingGet or blockingAwait, so every
 * assertion sees a finished result.
 */
package org.caltetor.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.caltetor.app.AppHost;
import org.caltetor.app.MyApp;
import org.caltetor.app.model.ShiurResponse;
import org.caltetor.app.model.Teacher;
import org.caltetor.app.web.cache.ApiCacheManager;
import org.caltetor.app.web.cache.RequestOptions;
import org.caltetor.app.web.cache.RequestOptions.FetchPolicy;
import org.caltetor.app.web.error.ApiError;
import org.caltetor.app.web.link.SearchResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's web layer against the stand-in lectures API, signed in as the seeded account. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    private Context context;
    private ApiService api;

    @Before
    public void logIn() throws Exception {
        // The session has to be stored before the API is obtained, so the service uses the
        // signed-in account.
        AppHost.storeSession();
        context = RuntimeEnvironment.getApplication();
        api = ApiServiceHolder.getApi(context);
    }

    /** The body as ActivityLogin.onLogin builds it. */
    private static JsonObject credentials(String password) {
        JsonObject data = new JsonObject();
        data.addProperty("email", "demo@lectures.example");
        data.addProperty("password", password);
        return data;
    }

    private static RequestOptions cacheOnly() {
        // With CACHE_ONLY a fetch reads only the cache and fails when nothing is stored there.
        return new RequestOptions().setFetchPolicy(FetchPolicy.CACHE_ONLY);
    }

    private SearchResponse search(String terms, Integer page, String teacherId) {
        // The last argument is true only when no page is given, which happens on the first-page
        // searches. The three filters after the teacher are left null.
        return api.search(terms, page, teacherId, null, null, null, null, page == null).blockingGet();
    }

    private static void assertFilled(Collection<?> list) {
        assertNotNull(list);
        assertFalse(list.isEmpty());
    }

    @Test
    public void loginThenPrefetchFillsTheCaches() {
        assertNotNull(MyApp.getInstance(context).getPrefs().tokenPref.get());
        ApiCacheManager cache = ApiCacheManager.getInstance(context);

        // Must finish before the reads below. Each of them is CACHE_ONLY, so a cache that
        // prefetchAll did not fill would make that read fail.
        cache.prefetchAll().blockingAwait();

        assertFilled(cache.fetchTeachers(cacheOnly()).blockingGet().data);
        assertFilled(cache.fetchVenues(cacheOnly()).blockingGet().data);
        assertFilled(cache.fetchSeries(cacheOnly()).blockingGet().data);
        assertFilled(cache.fetchCategories(cacheOnly()).blockingGet().data);
        assertFilled(cache.fetchSeforim(cacheOnly()).blockingGet().data);
        assertNotNull(cache.fetchHomepage(cacheOnly()).blockingGet().data);
        assertNotNull(cache.fetchDailyBrowse(cacheOnly()).blockingGet().data);
    }

    @Test
    public void searchWithATeacherFilterGivesOnlyThatTeachersShiurim() {
        SearchResponse all = search("", null, null);
        SearchResponse filtered = search("", null, "104");

        // The filter has to narrow the results. The seeded data gives teacher 104 exactly the
        // shiurim 10, 11 and 14, and the set compare ignores their order.
        assertTrue(filtered.response.numFound < all.response.numFound);
        List<String> ids = new ArrayList<>();
        for (ShiurResponse shiur : filtered.response.docs) {
            assertEquals("104", shiur.teacherId);
            ids.add(shiur.shiurId);
        }
        assertEquals(new HashSet<>(Arrays.asList("10", "11", "14")), new HashSet<>(ids));
        assertNotNull(filtered.toSearchResult());
    }

    @Test
    public void secondPageHoldsTheResultsAfterTheFirstThirty() {
        // Uploaded as DFragmentRecordingDetails.upload sends a recording.
        for (int i = 1; i <= 31; i++) {
            JsonObject params = new JsonObject();
            params.addProperty("title", "Pagination lesson " + i);
            params.addProperty("teacherID", "102");
            params.addProperty("userToken", MyApp.getInstance(context).getPrefs().tokenPref.get());
            assertTrue(api.uploadShiur(params).blockingGet().success);
        }

        SearchResponse first = search("pagination", null, "102");
        SearchResponse second = search("pagination", 2, "102");

        // No other result may match "pagination" for teacher 102, or numFound would be higher than
        // 31. start is the zero-based offset of the second page, 30.
        assertEquals(Integer.valueOf(31), first.response.numFound);
        assertEquals(30, first.response.docs.size());
        assertEquals(1, second.response.docs.size());
        assertEquals(Integer.valueOf(30), second.response.start);
        // Checks that the one result on page two is not repeated on page one.
        for (ShiurResponse shiur : first.response.docs) {
            assertNotEquals(second.response.docs.get(0).shiurId, shiur.shiurId);
        }
    }

    @Test
    public void favouriteTeacherIsMarkedInTheTeachersList() {
        ApiCacheManager cache = ApiCacheManager.getInstance(context);
        cache.prefetchAll().blockingAwait();

        // The favourite must be set through the cache before isFavorite and the list are read.
        assertTrue(cache.setFavorite(context, "speaker", "103", false).blockingGet());

        assertTrue(cache.isFavorite("speaker", "103").blockingGet());
        // WEB_ONLY takes the list from the server rather than from the prefetched cache. The loop
        // requires teacher 103 alone to be marked, and the message names the teacher that fails.
        ArrayList<Teacher> teachers = cache.fetchTeachers(new RequestOptions().setFetchPolicy(FetchPolicy.WEB_ONLY))
                .blockingGet().data;
        for (Teacher teacher : teachers) {
            assertEquals(teacher.id, teacher.id.equals("103"), teacher.favorite);
        }
    }

    @Test
    public void wrongPasswordGivesTheServersMessage() {
        // ignoreElement turns the login call into a Completable, whose blockingGet returns the
        // error instead of throwing it.
        Throwable error = api.login(credentials("wrong")).ignoreElement().blockingGet();

        assertEquals("The e-mail address or password is incorrect.", new ApiError(error).resolveMessage(context));
    }
}
