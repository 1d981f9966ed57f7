package org.caltetor.app;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.c_2;
import com.bumptech.glide.g;
import com.bumptech.glide.i;
import com.bumptech.glide.j;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.q.d.l;
import com.bumptech.glide.p.e_2;

/**
 * Every override only casts the superclass result back to GlideRequest, so chained calls keep this
 * type. All behaviour stays in the superclass.
 */
@SuppressWarnings("unchecked")
public class GlideRequest<TranscodeType> extends i<TranscodeType> implements Cloneable {
    /**
     * Package-private: instances are built by GlideRequests.i, which passes itself as the request
     * manager.
     */
    GlideRequest(@NonNull c_2 glide, @NonNull j requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context contex) {
        super(glide, requestManager, transcodeClass, contex);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> listener(@Nullable e_2<TranscodeType> requestListener) {
        // The generic part of this cast is unchecked. A ClassCastException is thrown at run time
        // only if q0 returns something that is not a GlideRequest; the same holds for the casts
        // below.
        return (GlideRequest<TranscodeType>) super.q0(requestListener);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> a(@NonNull com.bumptech.glide.p.a_2<?> requestOptions) {
        return (GlideRequest<TranscodeType>) super.a(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> g(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.g(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> f(@NonNull l diskCacheStrategy) {
        return (GlideRequest<TranscodeType>) super.f(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> Q(@NonNull g priority) {
        return (GlideRequest<TranscodeType>) super.Q(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> Y(@NonNull m<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.Y(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequest<TranscodeType> U(@NonNull h<Y> option, @NonNull Y y) {
        // Y ties the option to its value type, so an option paired with a value of another type
        // does not compile.
        return (GlideRequest<TranscodeType>) super.U(option, y);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> V(@NonNull com.bumptech.glide.load.g key) {
        return (GlideRequest<TranscodeType>) super.V(key);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> K() {
        return (GlideRequest<TranscodeType>) super.K();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> L() {
        return (GlideRequest<TranscodeType>) super.L();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> M() {
        return (GlideRequest<TranscodeType>) super.M();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> P(int width, int height) {
        return (GlideRequest<TranscodeType>) super.P(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> e(@NonNull com.bumptech.glide.load.o.j strategy) {
        return (GlideRequest<TranscodeType>) super.e(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> d(@NonNull Class<?> clazz) {
        return (GlideRequest<TranscodeType>) super.d(clazz);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> W(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The 0.0 to 1.0 range is only an annotation for lint; nothing here checks the value at
        // run time.
        return (GlideRequest<TranscodeType>) super.W(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> c0(boolean toggle) {
        return (GlideRequest<TranscodeType>) super.c0(toggle);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> X(boolean skip) {
        return (GlideRequest<TranscodeType>) super.X(skip);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> r0(@Nullable Object model) {
        // These three ignore the superclass return value and return this, so the same configured
        // instance comes back and the cast cannot fail.
        super.r0(model);
        return (GlideRequest<TranscodeType>) this;
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> s0(@Nullable String string) {
        super.s0(string);
        return (GlideRequest<TranscodeType>) this;
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> d0(@Nullable e_2<TranscodeType> requestListener) {
        super.d0(requestListener);
        return (GlideRequest<TranscodeType>) this;
    }

}
