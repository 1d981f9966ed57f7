/*
 * Finds textView1 in the row and stores it on the Holder, failing if it is missing or not a
 * TextView. unbind nulls that field and the target, so a second unbind throws
 * IllegalStateException.
 */
package org.caltetor.app.flex;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrirex.rblibv2.R;

public class FlexItemReportProblem$Holder_ViewBinding implements Unbinder {
  private FlexItemReportProblem.Holder target;

  @UiThread
  public FlexItemReportProblem$Holder_ViewBinding(FlexItemReportProblem.Holder target, View source) {
    this.target = target;

    // The id comes from the com.zenrirex.rblibv2 R class, matching the one the Holder's annotation
    // uses.
    target.textView1 = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'textView1'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemReportProblem.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView1 = null;
  }
}
