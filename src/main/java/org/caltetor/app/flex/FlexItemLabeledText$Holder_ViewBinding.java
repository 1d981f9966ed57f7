/*
 * Attaches the labeled text holder's two views, taking the first id from a library resource class
 * and the second from the app's, and nulls both on unbind. Calling unbind twice throws, because
 * the first call clears the target reference.
 */
package org.caltetor.app.flex;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrirex.rblibv2.R;

public class FlexItemLabeledText$Holder_ViewBinding implements Unbinder {
  private FlexItemLabeledText.Holder target;

  @UiThread
  public FlexItemLabeledText$Holder_ViewBinding(FlexItemLabeledText.Holder target, View source) {
    this.target = target;

    target.textView1 = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'textView1'", TextView.class);
    target.textView2 = Utils.findRequiredViewAsType(source, org.caltetor.app.R.id.textView2, "field 'textView2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemLabeledText.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView1 = null;
    target.textView2 = null;
  }
}
