/*
 * Binds AppFragment's optional loading view, which stays null when the layout lacks it, and clears
 * it on unbind; each binding may be unbound once.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AppFragment_ViewBinding implements Unbinder {
  private AppFragment target;

  @UiThread
  public AppFragment_ViewBinding(AppFragment target, View source) {
    this.target = target;

    target.loadingContentView = Utils.findOptionalViewAsType(source, R.id.content_loading, "field 'loadingContentView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppFragment target = this.target;
    // A repeat call finds target null and throws instead of clearing again.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.loadingContentView = null;
  }
}
