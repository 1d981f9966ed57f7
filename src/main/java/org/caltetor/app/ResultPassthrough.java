/*
 * RxJava Function for map steps over cached navigation-category responses. It runs
 * VenuesFragment.filterResults and passes the same object on, so any filtering happens in place.
 */
package org.caltetor.app;

import androidx.annotation.NonNull;

import io.reactivex.functions.Function;

import java.util.ArrayList;

import org.caltetor.app.model.NavCategory;
import org.caltetor.app.web.cache.CachedResponse;

public final class ResultPassthrough implements Function<CachedResponse<ArrayList<NavCategory>>, CachedResponse<ArrayList<NavCategory>>> {
    /**
     * The private constructor keeps this the only instance.
     */
    public static final ResultPassthrough INSTANCE = new ResultPassthrough();

    private ResultPassthrough() {
    }

    @Override
    public final CachedResponse<ArrayList<NavCategory>> apply(@NonNull CachedResponse<ArrayList<NavCategory>> response) throws Exception {
        // The same object is returned after filterResults runs.
        VenuesFragment.filterResults(response);
        return response;
    }
}
