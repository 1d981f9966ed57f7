/*
 * Attaches the filter header holder's label view and later detaches it: the constructor looks the
 * view up by id and stores it on the holder, and unbind clears it, throwing if called a second
 * time.
 */
package org.caltetor.app.flex;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.caltetor.app.R;

public class FlexItemFilterHeader$Holder_ViewBinding implements Unbinder {
  private FlexItemFilterHeader.Holder target;

  @UiThread
  public FlexItemFilterHeader$Holder_ViewBinding(FlexItemFilterHeader.Holder target, View source) {
    this.target = target;

    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tvLabel, "field 'tvLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemFilterHeader.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLabel = null;
  }
}
