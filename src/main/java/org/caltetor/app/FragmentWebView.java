/*
 * Shows a web page in a WebView under a toolbar, taking its title, URL and JavaScript setting from
 * the arguments that newInstance builds. After readArguments fills the fields, onActivityCreated
 * configures the WebView, turns the loading indicator on and loads the URL. ProgressChromeClient
 * turns the indicator off once progress reaches 100, and onRefresh reloads the current page.
 */
package org.caltetor.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fragment.TransitionFragment;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;

public class FragmentWebView extends AppFragment implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.webView)
    WebView webView;
    private String title;
    private String url;
    private boolean jsEnabled;

    public static FragmentWebView newInstance(String title, String url, boolean jsEnabled) {
        TransitionFragment.ArgsBuilder args = new FragmentWebView().argsBuilder();
        args.putString("title", title);
        args.putString("url", url);
        args.putBoolean("jsEnabled", jsEnabled);
        return args.build();
    }

    @Override
    protected void readArguments(@NonNull Bundle b) {
        super.readArguments(b);
        title = b.getString("title");
        url = b.getString("url");
        jsEnabled = b.getBoolean("jsEnabled");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar.setTitle(getAnalyticsLabel(getContext()));
        toolbar.setNavigationOnClickListener(v -> handleBackPress());
        webView.setWebChromeClient(new ProgressChromeClient());
        // JavaScript stays off unless the caller passed jsEnabled as true; getBoolean returns
        // false for a missing key.
        webView.getSettings().setJavaScriptEnabled(jsEnabled);
        // Pinch zoom stays available while setDisplayZoomControls(false) hides the on-screen zoom
        // buttons.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Only ProgressChromeClient turns this off, when progress reaches 100.
        setLoading(true);
        webView.loadUrl(url);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onRefresh() {
        webView.reload();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindButterKnife(view);
    }

    @Nullable
    @Override
    public String getAnalyticsLabel(Context context) {
        // Falls back to the arguments while the field is still null, e.g. when the label is asked
        // for before readArguments has run; the value is then kept in title.
        if (title == null) {
            title = getArguments().getString("title");
        }
        return title;
    }

    @NonNull
    @Override
    public String getFragmentName() {
        return "FragmentWebView";
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Intermediate progress values leave the loading indicator on.
            if (newProgress == 100) {
                setLoading(false);
            }
        }
    }
}
