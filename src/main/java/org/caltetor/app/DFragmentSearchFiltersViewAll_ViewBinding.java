/*
 * ButterKnife binding for DFragmentSearchFiltersViewAll: the constructor finds three views by id,
 * stores them in the fragment's fields and sends close-button taps to close() through a debouncing
 * listener. unbind reverses this. The constructor fails if a required view is missing or has the
 * wrong type.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DFragmentSearchFiltersViewAll_ViewBinding implements Unbinder {
  private DFragmentSearchFiltersViewAll target;

  /**
   * Keeps the close button so unbind can remove its listener after the fragment's field has been
   * cleared.
   */
  private View view2131230818;

  @UiThread
  public DFragmentSearchFiltersViewAll_ViewBinding(DFragmentSearchFiltersViewAll target,
      View source) {
    this.target = target;

    View view;
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'close'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ImageButton.class);
    view2131230818 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DFragmentSearchFiltersViewAll target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintLayout = null;
    target.recyclerView = null;
    target.btnClose = null;

    view2131230818.setOnClickListener(null);
    view2131230818 = null;
  }
}
