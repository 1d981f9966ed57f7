/*
 * AsyncTask base that hands its result to an optional callback on the main thread once background
 * work finishes. The callback should be set before execution; setCallback and executeOnPool return
 * the task so the calls chain.
 */
package com.zenrirex.util;

import android.os.AsyncTask;

import androidx.annotation.MainThread;

@SuppressWarnings("unused")
public abstract class CallbackAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private ResultCallback<Result> callback;

    public CallbackAsyncTask<Params, Progress, Result> setCallback(ResultCallback<Result> callback) {
        this.callback = callback;
        return this;
    }

    @MainThread
    public CallbackAsyncTask<Params, Progress, Result> executeOnPool(Params... args) {
        // Uses the shared thread pool so tasks can run in parallel instead of on the default
        // serial executor.
        return (CallbackAsyncTask<Params, Progress, Result>) super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // With no callback set, the result is dropped.
        if (callback != null)
            callback.onResult(result);
    }

    public interface ResultCallback<T> {

        void onResult(T result);
    }
}
