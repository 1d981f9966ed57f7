/*
 * Checks how CachedFetcher combines a network Single with a PreferenceCache under each fetch
 * policy. Each test gets a new cache over one preferences file, can seed it through store, and
 * runs the fetch blocking through a new fetcher. newCache also reads back what a fetch wrote to
 * the file, not what one instance holds in memory.
 */
package org.caltetor.app.web.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.reactivex.Single;

import java.io.IOException;

import org.caltetor.app.web.cache.RequestOptions.FetchPolicy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fetch policies of CachedFetcher over a PreferenceCache. */
@RunWith(RobolectricTestRunner.class)
public class CachedFetcherTest {

    private PreferenceCache<String> cache;

    private static PreferenceCache<String> newCache() {
        // All instances share the "api_cache_test" file and the "key" entry, so a second instance
        // sees what the first one wrote.
        return new PreferenceCache<>(RuntimeEnvironment.getApplication()
                .getSharedPreferences("api_cache_test", Context.MODE_PRIVATE), "key", String.class);
    }

    @Before
    public void setUp() {
        cache = newCache();
    }

    private CachedResponse<String> fetch(Single<String> call, FetchPolicy policy) {
        return new CachedFetcher<String>()
                .fetch(call, cache, new RequestOptions().setFetchPolicy(policy))
                .blockingGet();
    }

    private void store(String data) {
        // Only data is set on the stored response; the fallback flag and error are left at their
        // defaults.
        CachedResponse<String> stored = new CachedResponse<>();
        stored.data = data;
        cache.put(stored);
    }

    @Test
    public void cacheOnlyMissFailsWithCacheNotAvailable() {
        // There is no stored entry and no network access under CACHE_ONLY, so the fetch must fail
        // with CacheUnavailableException and its exact message.
        new CachedFetcher<String>()
                .fetch(Single.just("web"), cache, new RequestOptions().setFetchPolicy(FetchPolicy.CACHE_ONLY))
                .test()
                .assertError(CacheUnavailableException.class)
                .assertErrorMessage("Cache not available");
    }

    @Test
    public void webFirstFallsBackToTheCacheOnError() {
        store("cached");
        IOException offline = new IOException("offline");

        // The network fails, so WEB_FIRST answers from the cache, marks the answer as a fallback
        // and carries the same exception object.
        CachedResponse<String> r = fetch(Single.error(offline), FetchPolicy.WEB_FIRST);

        assertEquals("cached", r.data);
        assertTrue(r.fromCacheFallback);
        assertSame(offline, r.error);
    }

    @Test
    public void webFirstStoresTheWebResult() {
        store("cached");

        CachedResponse<String> r = fetch(Single.just("web"), FetchPolicy.WEB_FIRST);

        assertEquals("web", r.data);
        assertFalse(r.fromCacheFallback);
        // A new instance is read so the check covers what was written to the file: the web result
        // replaces "cached".
        assertEquals("web", newCache().get().data);
    }

    @Test
    public void cacheFirstMissGoesToTheNetwork() {
        // With the cache empty, CACHE_FIRST goes to the network and stores what it gets.
        CachedResponse<String> r = fetch(Single.just("web"), FetchPolicy.CACHE_FIRST);

        assertEquals("web", r.data);
        assertFalse(r.fromCacheFallback);
        assertEquals("web", newCache().get().data);
    }

    @Test
    public void cacheFirstHitSkipsTheNetwork() {
        store("cached");

        // Single.error only fails when it is subscribed, so the "cached" result shows that the
        // network call was never made.
        CachedResponse<String> r = fetch(Single.error(new IOException("not called")), FetchPolicy.CACHE_FIRST);

        assertEquals("cached", r.data);
    }
}
