/*
 * Binds the four views of FlexItemSimpleClickable.Holder by id when ButterKnife.bind runs in the
 * Holder constructor, and clears them in unbind(). findRequiredViewAsType throws if an id is
 * missing from the layout or its view has another type, so a layout that drops one of these ids
 * fails at bind time. unbind() nulls target before clearing the fields, so a second call throws
 * IllegalStateException.
 */
package org.caltetor.app.flex;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrirex.rblibv2.R;

public class FlexItemSimpleClickable$Holder_ViewBinding implements Unbinder {
  private FlexItemSimpleClickable.Holder target;

  @UiThread
  public FlexItemSimpleClickable$Holder_ViewBinding(FlexItemSimpleClickable.Holder target,
      View source) {
    this.target = target;

    // textView1 is looked up through a different R class than the other three ids, which matches
    // the @BindView on the Holder field.
    target.textView1 = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'textView1'", TextView.class);
    target.textView2 = Utils.findRequiredViewAsType(source, org.caltetor.app.R.id.textView2, "field 'textView2'", TextView.class);
    target.textView3 = Utils.findRequiredViewAsType(source, org.caltetor.app.R.id.textView3, "field 'textView3'", TextView.class);
    target.ivChevron = Utils.findRequiredViewAsType(source, org.caltetor.app.R.id.ivChevron, "field 'ivChevron'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemSimpleClickable.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView1 = null;
    target.textView2 = null;
    target.textView3 = null;
    target.ivChevron = null;
  }
}
