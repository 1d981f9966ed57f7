package org.caltetor.app;

import androidx.annotation.NonNull;

import e.a.p.g;

import java.util.ArrayList;

import org.caltetor.app.web.cache.CachedResponse;
import org.caltetor.app.web.link.BrowseIndex.BrowseItem;

/**
 * Stateless singleton used as a mapping step on a cached browse-item response.
 */
public final class NonEmptyItemFilter implements g<CachedResponse<ArrayList<BrowseItem>>, CachedResponse<ArrayList<BrowseItem>>> {
    public static final NonEmptyItemFilter INSTANCE = new NonEmptyItemFilter();

    private NonEmptyItemFilter() {
    }

    @Override
    public final CachedResponse<ArrayList<BrowseItem>> apply(@NonNull CachedResponse<ArrayList<BrowseItem>> response)
            throws Exception {
        // Delegates to VenueMiddleTiersFragment and returns the same response object, so any
        // change it makes is in place.
        VenueMiddleTiersFragment.filterNonEmptyItems(response);
        return response;
    }
}
