/*
 * Binds a filter-bar row's label and close button to the holder's fields, and sends clicks on the
 * close button through a debouncing listener to onCloseFilter. unbind clears those fields and the
 * listener. A second call to unbind throws, because the first one nulls target.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentSearchResults$FilterBarViewHolder_ViewBinding implements Unbinder {
  private FragmentSearchResults.FilterBarViewHolder target;

  private View closeButtonView;

  @UiThread
  public FragmentSearchResults$FilterBarViewHolder_ViewBinding(
      final FragmentSearchResults.FilterBarViewHolder target, View source) {
    this.target = target;

    View view;
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onCloseFilter'");
    target.btnClose = Utils.castView(view, R.id.btn_close, "field 'btnClose'", ImageButton.class);
    // Keeps the close button so unbind can remove its click listener after the holder's own fields
    // have been nulled.
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseFilter();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentSearchResults.FilterBarViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLabel = null;
    target.btnClose = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
