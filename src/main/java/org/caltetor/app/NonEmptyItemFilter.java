/*
 * Adapts VenueMiddleTiersFragment.filterResults to RxJava's Function so it can sit in a map step
 * of a stream.
 */
package org.caltetor.app;

import androidx.annotation.NonNull;

import io.reactivex.functions.Function;

import java.util.ArrayList;

import org.caltetor.app.model.NavSection;
import org.caltetor.app.web.cache.CachedResponse;

/**
 * Stateless singleton used as a mapping step on a cached venue response.
 */
public final class NonEmptyItemFilter implements Function<CachedResponse<ArrayList<NavSection>>, CachedResponse<ArrayList<NavSection>>> {
    public static final NonEmptyItemFilter INSTANCE = new NonEmptyItemFilter();

    private NonEmptyItemFilter() {
    }

    @Override
    public final CachedResponse<ArrayList<NavSection>> apply(@NonNull CachedResponse<ArrayList<NavSection>> response)
            throws Exception {
        // The return value of filterResults is ignored and the same response object is passed on,
        // so any effect comes through changes made to that object.
        VenueMiddleTiersFragment.filterResults(response);
        return response;
    }
}
