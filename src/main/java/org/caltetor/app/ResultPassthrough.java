package org.caltetor.app;

import e.a.p.g;

import org.caltetor.app.web.cache.CachedResponse;

public final class ResultPassthrough implements g {
    public static final ResultPassthrough INSTANCE = new ResultPassthrough();

    private ResultPassthrough() {
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        // Any input other than a CachedResponse throws ClassCastException. The same object is
        // returned after handleResponse runs.
        CachedResponse response = (CachedResponse) obj;
        DataRepository.handleResponse(response);
        return response;
    }
}
