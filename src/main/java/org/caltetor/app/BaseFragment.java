/*
 * Base for the app's fragments. A subclass calls bindViews with its root view to bind ButterKnife
 * fields, and onDestroyView unbinds them before the superclass runs. getApp reaches the app
 * through the host activity, cast to AppActivity.
 */
package org.caltetor.app;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import lib.core.fragment.CoreFragment;

public abstract class BaseFragment extends CoreFragment {

    private Unbinder unbinder;

    protected void bindViews(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    public MyApp getApp() {
        return getAppActivity().getApp();
    }

    public AppActivity getAppActivity() {
        return (AppActivity) super.getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Null when bindViews was not called for this fragment.
        if (unbinder != null)
            unbinder.unbind();
        super.onDestroyView();
    }
}
