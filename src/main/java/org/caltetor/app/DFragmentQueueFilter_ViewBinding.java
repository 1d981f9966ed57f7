/*
 * Binds DFragmentQueueFilter's sort radio group, both radio buttons and close button from its
 * view, wiring close-button clicks to close(). unbind clears every bound field and removes the
 * listener, and it throws if called twice.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DFragmentQueueFilter_ViewBinding implements Unbinder {
  private DFragmentQueueFilter target;

  /**
   * Held so unbind can remove the listener after btnClose has already been nulled.
   */
  private View closeButtonView;

  @UiThread
  public DFragmentQueueFilter_ViewBinding(final DFragmentQueueFilter target, View source) {
    this.target = target;

    target.radioGroupSort = Utils.findRequiredViewAsType(source, R.id.radioGroupSort, "field 'radioGroupSort'", RadioGroup.class);
    target.radioButtonNewestToOldest = Utils.findRequiredViewAsType(source, R.id.radioButtonNewestToOldest, "field 'radioButtonNewestToOldest'", RadioButton.class);
    target.radioButtonOldestToNewest = Utils.findRequiredViewAsType(source, R.id.radioButtonOldestToNewest, "field 'radioButtonOldestToNewest'", RadioButton.class);
    View view;
    // As a required view, a layout without the close button fails at bind time with a message
    // naming both the field and the close method.
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'close'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ImageButton.class);
    closeButtonView = view;
    // Debounced, so repeated quick taps call close once rather than dismissing repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DFragmentQueueFilter target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.radioGroupSort = null;
    target.radioButtonNewestToOldest = null;
    target.radioButtonOldestToNewest = null;
    target.btnClose = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
