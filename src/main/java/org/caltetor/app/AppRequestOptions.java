package org.caltetor.app;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.g;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.o.j;
import com.bumptech.glide.load.q.d.l;
import com.bumptech.glide.p.f_2;

/**
 * Overrides each listed method only to narrow its return type to AppRequestOptions, so chained
 * calls keep this type. Every cast assumes the superclass call returns an AppRequestOptions.
 */
public final class AppRequestOptions extends f_2 implements Cloneable {
    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions a(@NonNull com.bumptech.glide.p.a_2<?> options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    @NonNull
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    @CheckResult
    public AppRequestOptions clone() {
        // Cloneable lets clone return a copy typed as AppRequestOptions.
        return (AppRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions d(@NonNull Class<?> resourceClass) {
        return (AppRequestOptions) super.d(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions e(@NonNull j cacheStrategy) {
        return (AppRequestOptions) super.e(cacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions f(@NonNull l downsampleStrategy) {
        return (AppRequestOptions) super.f(downsampleStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions g(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.g(resourceId);
    }

    /**
     * Returns this itself rather than whatever super.J() returns; the other overrides return the
     * superclass result.
     */
    @Override
    @NonNull
    public AppRequestOptions J() {
        super.J();
        return (AppRequestOptions) this;
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions K() {
        return (AppRequestOptions) super.K();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions L() {
        return (AppRequestOptions) super.L();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions M() {
        return (AppRequestOptions) super.M();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions P(int width, int height) {
        return (AppRequestOptions) super.P(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions Q(@NonNull g priority) {
        return (AppRequestOptions) super.Q(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> AppRequestOptions U(@NonNull h<Y> option, @NonNull Y value) {
        return (AppRequestOptions) super.U(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions V(@NonNull com.bumptech.glide.load.g key) {
        return (AppRequestOptions) super.V(key);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions W(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        return (AppRequestOptions) super.W(multiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions X(boolean flag) {
        return (AppRequestOptions) super.X(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions Y(@NonNull m<Bitmap> transformation) {
        return (AppRequestOptions) super.Y(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions c0(boolean flag) {
        return (AppRequestOptions) super.c0(flag);
    }
}
