package org.caltetor.app;

import io.reactivex.functions.Function;

import org.caltetor.app.web.cache.CachedResponse;

public final class ResultPassthrough implements Function {
    public static final ResultPassthrough INSTANCE = new ResultPassthrough();

    private ResultPassthrough() {
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        // Any input other than a CachedResponse throws ClassCastException. The same object is
        // returned after filterResults runs.
        CachedResponse response = (CachedResponse) obj;
        VenuesFragment.filterResults(response);
        return response;
    }
}
