/*
 * Binds FragmentWebView's constraint layout, app bar, toolbar and WebView by id, failing through
 * findRequiredViewAsType when one is missing or has another type. unbind nulls them and then lets
 * the base binding clear its own fields.
 */
package org.caltetor.app;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

public class FragmentWebView_ViewBinding extends AppFragment_ViewBinding {
  private FragmentWebView target;

  @UiThread
  public FragmentWebView_ViewBinding(FragmentWebView target, View source) {
    super(target, source);

    this.target = target;

    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    FragmentWebView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Set to null first, so a repeated unbind fails the check above with IllegalStateException.
    this.target = null;

    target.constraintLayout = null;
    target.appBarLayout = null;
    target.toolbar = null;
    target.webView = null;

    super.unbind();
  }
}
