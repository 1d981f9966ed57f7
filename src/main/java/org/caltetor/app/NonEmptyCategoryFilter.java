/*
 * Adapts TeachersFragment.filterResults to RxJava's Function so it can sit in a map step of a
 * stream.
 */
package org.caltetor.app;

import androidx.annotation.NonNull;

import io.reactivex.functions.Function;

import java.util.ArrayList;

import org.caltetor.app.model.Teacher;
import org.caltetor.app.web.cache.CachedResponse;

/**
 * Stateless singleton used as a mapping step on a cached teacher response.
 */
public final class NonEmptyCategoryFilter implements Function<CachedResponse<ArrayList<Teacher>>, CachedResponse<ArrayList<Teacher>>> {
    public static final NonEmptyCategoryFilter INSTANCE = new NonEmptyCategoryFilter();

    private NonEmptyCategoryFilter() {
    }

    @Override
    public final CachedResponse<ArrayList<Teacher>> apply(@NonNull CachedResponse<ArrayList<Teacher>> response)
            throws Exception {
        // The return value of filterResults is ignored and the same response object is passed on,
        // so any effect comes through changes made to that object.
        TeachersFragment.filterResults(response);
        return response;
    }
}
