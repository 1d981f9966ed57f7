/*
 * Combines a web Single and a PreferenceCache into one Single of CachedResponse, chosen by the
 * fetch policy. CACHE_ONLY reads the store, and WEB_ONLY calls the web. CACHE_FIRST falls back to
 * the web when the store is empty, and WEB_FIRST falls back to the store when the web call fails.
 * The fetch method stores the cache and options in fields that the helpers read, so
 * ApiCacheManager creates a new instance for each fetch.
 */
package org.caltetor.app.web.cache;

import com.zenrirex.util.DateUtils;

import io.reactivex.Single;

import java.util.Date;

import org.caltetor.app.web.cache.RequestOptions.CacheMode;
import org.caltetor.app.web.cache.RequestOptions.FetchPolicy;

class CachedFetcher<T> {

  private PreferenceCache<T> cache;
  private RequestOptions options;

  /**
   * The read is deferred inside fromCallable, so the store is only read when the Single is
   * subscribed. A copy found in the store is marked as a fallback and carries any web error that
   * led to the read.
   */
  private Single<CachedResponse<T>> fromCache(Throwable error) {
    return Single.fromCallable(() -> {
      CachedResponse<T> value = cache.get();
      if (value == null) {
        // With no earlier error the failure is CacheUnavailableException; otherwise the original
        // error is wrapped and rethrown.
        if (error == null) {
          throw new CacheUnavailableException("Cache not available");
        }
        throw new Exception(error);
      }
      value.fromCacheFallback = true;
      value.error = error;
      return value;
    });
  }

  /**
   * Each successful web result is stamped with the current time in ISO format, and is stored
   * unless the options say DONT_CACHE.
   */
  private Single<CachedResponse<T>> fetchAndCache(Single<T> call) {
    return call.map(r -> {
      CachedResponse<T> value = new CachedResponse<>();
      value.cachedAt = DateUtils.isoFormat.format(new Date());
      value.data = r;

      if (options.cacheMode == CacheMode.CACHE) {
        cache.put(value);
      }
      return value;
    });
  }

  public Single<CachedResponse<T>> fetch(Single<T> call, PreferenceCache<T> cache, RequestOptions o) {
    this.cache = cache;
    this.options = o;

    if (o.fetchPolicy == FetchPolicy.CACHE_ONLY) {
      return fromCache(null);
    }
    if (o.fetchPolicy == FetchPolicy.WEB_ONLY) {
      return fetchAndCache(call);
    }
    Single<CachedResponse<T>> r;
    if (o.fetchPolicy == FetchPolicy.CACHE_FIRST) {
      r = fromCache(null).onErrorResumeNext(e -> fetchAndCache(call));
    } else {
      // In WEB_FIRST, the web error is passed to fromCache, so a cached copy returned this way
      // carries that error, and an empty store rethrows it wrapped.
      r = fetchAndCache(call).onErrorResumeNext(this::fromCache);
    }
    return r;
  }
}
