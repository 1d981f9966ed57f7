/*
 * Attaches the home pager holder's view pager, found by id and cast to the strict-scroll pager
 * type, and clears it on unbind; a second unbind throws because the target reference is already
 * gone.
 */
package org.caltetor.app.flex;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrirex.widget.StrictScrollViewPager;

import org.caltetor.app.R;

public class FlexItemHomePager$Holder_ViewBinding implements Unbinder {
  private FlexItemHomePager.Holder target;

  @UiThread
  public FlexItemHomePager$Holder_ViewBinding(FlexItemHomePager.Holder target, View source) {
    this.target = target;

    // The lookup throws, naming the field, if the layout lacks this id or the view has another
    // type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", StrictScrollViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemHomePager.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
