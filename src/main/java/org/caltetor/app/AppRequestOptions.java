/*
 * Narrows the return type of Glide's RequestOptions builder methods to AppRequestOptions, so a
 * chain like new AppRequestOptions().override(100, 100).priority(p) stays typed as this subclass.
 * Each override forwards to the superclass and casts what it returns. The cast succeeds only when
 * that value is this instance or a copy that keeps the runtime class. The class adds no fields or
 * state of its own.
 */
package org.caltetor.app;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Only the builder methods overridden here are narrowed. Any other RequestOptions method in a
 * chain returns the superclass type, and a further subclass-typed call on its result needs a cast.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // Merges the settings held by options into this set. The result is cast back so that the
        // next call in a chain still sees AppRequestOptions.
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    @NonNull
    public AppRequestOptions autoClone() {
        // In Glide, autoClone locks the set and makes later changes act on a copy instead of
        // failing. The copy is expected to keep this runtime class, otherwise the cast throws
        // ClassCastException.
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    @CheckResult
    public AppRequestOptions clone() {
        // The cast relies on the superclass copy keeping the class AppRequestOptions; a copy of
        // any other class would throw ClassCastException here.
        return (AppRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions decode(@NonNull Class<?> resourceClass) {
        // resourceClass selects the type to decode into, for example Bitmap.class.
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy cacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(cacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions error(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    /**
     * Returns this itself rather than whatever super.lock() returns; the other overrides return the
     * superclass result.
     */
    @Override
    @NonNull
    public AppRequestOptions lock() {
        // The superclass lock still runs for its effect; only its return value is replaced by
        // this.
        super.lock();
        return (AppRequestOptions) this;
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions override(int width, int height) {
        // Requests a target size in pixels, for example override(200, 100) for a 200 by 100 image.
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> AppRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        // The option keeps its own value type Y through the call; only the returned options type
        // is narrowed.
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions signature(@NonNull com.bumptech.glide.load.Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        // The annotation marks the accepted range 0.0 to 1.0. For example 0.5 requests half the
        // target width and height.
        return (AppRequestOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions skipMemoryCache(boolean flag) {
        return (AppRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions useAnimationPool(boolean flag) {
        return (AppRequestOptions) super.useAnimationPool(flag);
    }
}
