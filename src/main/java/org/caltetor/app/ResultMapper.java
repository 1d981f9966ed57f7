package org.caltetor.app;

import e.a.p.g;

import org.caltetor.app.web.cache.CachedResponse;

/**
 * Casts each value to CachedResponse, filters it in place through
 * FilteredBrowseFragment.filterResults, and returns that same object.
 */
public final class ResultMapper implements g {

    public static final ResultMapper INSTANCE = new ResultMapper();

    private ResultMapper() {}

    @Override
    public final Object apply(Object value) throws Exception {
        CachedResponse response = (CachedResponse) value;
        FilteredBrowseFragment.filterResults(response);
        return response;
    }

}
