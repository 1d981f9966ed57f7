package org.caltetor.app;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.c_2;

/**
 * Static helpers that return GlideRequests for a Context, View or Fragment, casting what c_2
 * returns.
 */
public final class GlideRequestManagers {

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) c_2.t(context);
    }

    @NonNull
    public static GlideRequests withView(@NonNull View v) {
        return (GlideRequests) c_2.u(v);
    }

    @NonNull
    public static GlideRequests withFragment(@NonNull Fragment fragment) {
        return (GlideRequests) c_2.v(fragment);
    }
}
