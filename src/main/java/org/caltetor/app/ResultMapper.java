package org.caltetor.app;

import io.reactivex.functions.Function;

import org.caltetor.app.web.cache.CachedResponse;

/**
 * Casts each value to CachedResponse, filters it in place through
 * BrowseCategoriesFragment.filterNonEmptyCategories, and returns that same object.
 */
public final class ResultMapper implements Function {

    public static final ResultMapper INSTANCE = new ResultMapper();

    private ResultMapper() {}

    @Override
    public final Object apply(Object value) throws Exception {
        CachedResponse response = (CachedResponse) value;
        BrowseCategoriesFragment.filterNonEmptyCategories(response);
        return response;
    }

}
