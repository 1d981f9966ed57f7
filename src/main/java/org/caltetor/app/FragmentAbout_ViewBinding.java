/*
 * Binds the about fragment's four view fields on top of the bindings made by the AppFragment base
 * binding. unbind() clears this class's fields and then delegates to the base class, which its
 * @CallSuper contract requires.
 */
package org.caltetor.app;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

public class FragmentAbout_ViewBinding extends AppFragment_ViewBinding {
    private FragmentAbout target;

    @UiThread
    public FragmentAbout_ViewBinding(FragmentAbout fragment, View view) {
        // The base constructor binds AppFragment's own fields before the subclass fields are
        // looked up.
        super(fragment, view);
        this.target = fragment;

        fragment.constraintLayout = Utils.findRequiredViewAsType(view, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
        fragment.appBarLayout = Utils.findRequiredViewAsType(view, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
        fragment.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        fragment.webView = Utils.findRequiredViewAsType(view, R.id.webView, "field 'webView'", WebView.class);
    }

    @Override
    public void unbind() {
        FragmentAbout fragment = this.target;
        // This check blocks a second unbind() before it can reach the base class's own check.
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        fragment.constraintLayout = null;
        fragment.appBarLayout = null;
        fragment.toolbar = null;
        fragment.webView = null;

        // Called last, so this class's fields are already null when the base class clears its own
        // fields.
        super.unbind();
    }
}
