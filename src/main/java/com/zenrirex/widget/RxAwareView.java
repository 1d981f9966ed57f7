package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * An empty view that holds a row's subscriptions and disposes them when it leaves the window.
 */
public class RxAwareView extends View {

    private final CompositeDisposable disposables = new CompositeDisposable();

    public RxAwareView(Context context) {
        super(context);
    }

    public RxAwareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void clearDisposables() {
        disposables.clear();
    }

    /**
     * Delivers the observable's values to the consumer on the main thread until cleared.
     */
    public <T> void subscribe(Observable<T> observable, Consumer<T> consumer) {
        addDisposable(observable.observeOn(AndroidSchedulers.mainThread()).subscribe(consumer));
    }

    @Override
    protected void onDetachedFromWindow() {
        clearDisposables();
        super.onDetachedFromWindow();
    }
}
