/*
 * Binds the single btnViewMore button of FlexItemViewMoreLink.Holder, and throws at bind time if
 * the id is missing or the view is not a Button. unbind() clears the field and can run only once.
 * A second call throws IllegalStateException because target is already null.
 */
package org.caltetor.app.flex;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.caltetor.app.R;

public class FlexItemViewMoreLink$Holder_ViewBinding implements Unbinder {
  private FlexItemViewMoreLink.Holder target;

  @UiThread
  public FlexItemViewMoreLink$Holder_ViewBinding(FlexItemViewMoreLink.Holder target, View source) {
    this.target = target;

    target.btnViewMore = Utils.findRequiredViewAsType(source, R.id.btnViewMore, "field 'btnViewMore'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemViewMoreLink.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnViewMore = null;
  }
}
