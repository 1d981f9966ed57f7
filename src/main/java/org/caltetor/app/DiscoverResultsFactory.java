/*
 * Combines five results into one FragmentDiscover.HomepageDetails. As a Function5 it can serve as
 * the combiner of a five-source RxJava zip, and the single INSTANCE is shared because the class
 * keeps no state.
 */
package org.caltetor.app;

import androidx.annotation.NonNull;

import io.reactivex.functions.Function5;

import java.util.ArrayList;

import org.caltetor.app.web.cache.CachedResponse;

public final class DiscoverResultsFactory implements Function5<CachedResponse, CachedResponse, ArrayList, ArrayList, ArrayList, FragmentDiscover.HomepageDetails> {
    public static final DiscoverResultsFactory INSTANCE = new DiscoverResultsFactory();

    private DiscoverResultsFactory() {
    }


    /**
     * The parameters are raw types, so the compiler will not catch two arguments passed in the
     * wrong order; keep the source order matched to this signature.
     */
    @Override
    public final FragmentDiscover.HomepageDetails apply(@NonNull CachedResponse homepage,
                                                    @NonNull CachedResponse homeDetails,
                                                    @NonNull ArrayList featuredTeachers,
                                                    @NonNull ArrayList featuredSeries,
                                                    @NonNull ArrayList featuredVenues) {
        return new FragmentDiscover.HomepageDetails(homepage, homeDetails, featuredTeachers, featuredSeries, featuredVenues);
    }
}
