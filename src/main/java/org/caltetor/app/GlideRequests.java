package org.caltetor.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.c_2;
import com.bumptech.glide.j;
import com.bumptech.glide.m.h;
import com.bumptech.glide.m.m;
import com.bumptech.glide.p.f_2;

public class GlideRequests extends j {
    @Override
    protected void u(@NonNull f_2 requestOptions) {
        // Options that are not AppRequestOptions are first passed through a new
        // AppRequestOptions's a(...), so the superclass only ever receives that type from here.
        if (requestOptions instanceof AppRequestOptions) {
            super.u(requestOptions);
        } else {
            super.u(new AppRequestOptions().a(requestOptions));
        }
    }

    public GlideRequests(@NonNull c_2 glide, @NonNull h lifecycle, @NonNull m treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Bitmap> j() {
        return (GlideRequest<Bitmap>) super.j();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> k() {
        return (GlideRequest<Drawable>) super.k();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadUrl(@Nullable String string) {
        return (GlideRequest<Drawable>) super.p(string);
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> GlideRequest<ResourceType> i(@NonNull Class<ResourceType> resourceClass) {
        // Builds GlideRequest directly so the casts in j, k and loadUrl find that type. If the
        // superclass built requests another way, those casts would throw.
        return new GlideRequest<>(a, this, resourceClass, b);
    }
}
