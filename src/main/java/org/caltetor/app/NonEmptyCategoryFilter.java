package org.caltetor.app;

import androidx.annotation.NonNull;

import e.a.p.g;

import java.util.ArrayList;

import org.caltetor.app.model.Category;
import org.caltetor.app.web.cache.CachedResponse;

/**
 * Stateless singleton used as a mapping step on a cached category response.
 */
public final class NonEmptyCategoryFilter implements g<CachedResponse<ArrayList<Category>>, CachedResponse<ArrayList<Category>>> {
    public static final NonEmptyCategoryFilter INSTANCE = new NonEmptyCategoryFilter();

    private NonEmptyCategoryFilter() {
    }

    @Override
    public final CachedResponse<ArrayList<Category>> apply(@NonNull CachedResponse<ArrayList<Category>> response)
            throws Exception {
        // Delegates to TeachersFragment and returns the very same response object, so any change
        // that call makes is in place.
        TeachersFragment.filterNonEmptyCategories(response);
        return response;
    }
}
