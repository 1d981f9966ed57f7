/*
 * A single shared mapper for RxJava chains over cached category-list responses. The private
 * constructor leaves INSTANCE as the only instance, and the mapper holds no state, so any number
 * of chains can share it.
 */
package org.caltetor.app;

import androidx.annotation.NonNull;

import io.reactivex.functions.Function;

import java.util.ArrayList;

import org.caltetor.app.model.Category;
import org.caltetor.app.web.cache.CachedResponse;

/**
 * Filters each response in place through
 * BrowseCategoriesFragment.filterNonEmptyCategories, and returns that same object.
 */
public final class ResultMapper implements Function<CachedResponse<ArrayList<Category>>, CachedResponse<ArrayList<Category>>> {

    public static final ResultMapper INSTANCE = new ResultMapper();

    private ResultMapper() {}

    @Override
    public final CachedResponse<ArrayList<Category>> apply(@NonNull CachedResponse<ArrayList<Category>> response) throws Exception {
        // Later operators see whatever this call changed on the response, because the same object
        // is passed on.
        BrowseCategoriesFragment.filterNonEmptyCategories(response);
        return response;
    }

}
