/*
 * Shows a static about screen. onCreateView inflates the layout, and onViewCreated binds the views
 * through the base class's ButterKnife helper. onActivityCreated then fills in the toolbar title,
 * wires back navigation and loads a bundled HTML page. That last step depends on the binding,
 * because the toolbar and webView fields are set only by bindButterKnife.
 */
package org.caltetor.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;

public class FragmentAbout extends AppFragment {

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;

    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.webView)
    WebView webView;

    public static FragmentAbout newInstance() {
        return new FragmentAbout();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar and webView fields are non-null here only because onViewCreated, which runs
        // before this, already bound them.
        toolbar.setTitle(getAnalyticsLabel(getContext()));
        toolbar.setNavigationOnClickListener(view -> handleBackPress());
        setScreenInfo(true, getAnalyticsLabel(getContext()));
        webView.loadUrl("file:///android_asset/htdocs/about.html");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {

        // Passing false for attachToRoot leaves attaching the view to the fragment manager.
        return layoutInflater.inflate(R.layout.fragment_about, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindButterKnife(view);
    }

    @Override
    @NonNull
    public String getFragmentName() {
        return "FragmentAbout";
    }

    @Nullable
    @Override
    public String getAnalyticsLabel(Context context) {
        // Returns the same fixed text for any context, and onActivityCreated uses it as both the
        // toolbar title and the screen label.
        return "About Daniel ז\"ל and Miriam שתחי' Levin";
    }
}
