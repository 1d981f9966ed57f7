/*
 * Carries the fetch policy and cache mode that CachedFetcher reads. The defaults are WEB_FIRST and
 * CACHE, and only the policy can be changed from outside the package.
 */
package org.caltetor.app.web.cache;

public class RequestOptions {

  public enum FetchPolicy {
    CACHE_ONLY, WEB_ONLY, WEB_FIRST, CACHE_FIRST
  }
  public enum CacheMode {
    CACHE, DONT_CACHE
  }

  FetchPolicy fetchPolicy = FetchPolicy.WEB_FIRST;
  CacheMode cacheMode = CacheMode.CACHE;

  public RequestOptions setFetchPolicy(FetchPolicy fetchPolicy) {
    this.fetchPolicy = fetchPolicy;
    return this;
  }
}
