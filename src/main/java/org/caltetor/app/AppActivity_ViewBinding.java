/*
 * Binds AppActivity's optional loading overlay, left null when the layout lacks it, and clears it
 * on unbind.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AppActivity_ViewBinding implements Unbinder {
  private AppActivity target;

  @UiThread
  public AppActivity_ViewBinding(AppActivity target, View source) {
    this.target = target;

    target.loadingOverlay = Utils.findOptionalViewAsType(source, R.id.overlay, "field 'loadingOverlay'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppActivity target = this.target;
    // Throws on a second unbind; subclasses call this last after clearing their own fields.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.loadingOverlay = null;
  }
}
