/*
 * ButterKnife binding for DFragmentSearchFilters: the constructor finds the container, the five
 * group lists and three buttons by id and stores them in the fragment's fields. It wires Apply,
 * Clear and Close to applyFilters, clearFilters and close. unbind nulls those fields and removes
 * the three click listeners, and may run only once. A missing or wrongly typed view makes the
 * constructor fail.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

public class DFragmentSearchFilters_ViewBinding implements Unbinder {
  private DFragmentSearchFilters target;

  /**
   * Held separately from the fragment's fields so unbind can still detach each button's listener
   * after those fields are nulled.
   */
  private View view2131230815;

  private View view2131230817;

  private View view2131230818;

  @UiThread
  public DFragmentSearchFilters_ViewBinding(DFragmentSearchFilters target, View source) {
    this.target = target;

    View view;
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    target.mainLinearLayoutView = Utils.findRequiredViewAsType(source, R.id.mainLinearLayoutView, "field 'mainLinearLayoutView'", LinearLayout.class);
    target.radioGroupTeachers = Utils.findRequiredViewAsType(source, R.id.radioGroupTeachers, "field 'radioGroupTeachers'", RecyclerView.class);
    target.radioGroupCategories = Utils.findRequiredViewAsType(source, R.id.radioGroupCategories, "field 'radioGroupCategories'", RecyclerView.class);
    target.radioGroupSeries = Utils.findRequiredViewAsType(source, R.id.radioGroupSeries, "field 'radioGroupSeries'", RecyclerView.class);
    target.radioGroupVenues = Utils.findRequiredViewAsType(source, R.id.radioGroupVenues, "field 'radioGroupVenues'", RecyclerView.class);
    target.radioGroupCollections = Utils.findRequiredViewAsType(source, R.id.radioGroupCollections, "field 'radioGroupCollections'", RecyclerView.class);
    // The looked-up view doubles as the field value and the click target; the error text names
    // both, so a missing id points at the field and the method.
    view = Utils.findRequiredView(source, R.id.btnApplyFilters, "field 'btnApplyFilters' and method 'applyFilters'");
    target.btnApplyFilters = Utils.castView(view, R.id.btnApplyFilters, "field 'btnApplyFilters'", MaterialButton.class);
    view2131230815 = view;
    // A debouncing listener drops rapid repeat taps, so a double tap does not run applyFilters and
    // the reload twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.applyFilters();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClearFilters, "field 'btnClearFilters' and method 'clearFilters'");
    target.btnClearFilters = Utils.castView(view, R.id.btnClearFilters, "field 'btnClearFilters'", MaterialButton.class);
    view2131230817 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearFilters();
      }
    });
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
    DFragmentSearchFilters target = this.target;
    // Clearing target first makes a second unbind throw instead of touching views that are already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintLayout = null;
    target.mainLinearLayoutView = null;
    target.radioGroupTeachers = null;
    target.radioGroupCategories = null;
    target.radioGroupSeries = null;
    target.radioGroupVenues = null;
    target.radioGroupCollections = null;
    target.btnApplyFilters = null;
    target.btnClearFilters = null;
    target.btnClose = null;

    // Listeners are removed so the buttons no longer reach the fragment after unbinding.
    view2131230815.setOnClickListener(null);
    view2131230815 = null;
    view2131230817.setOnClickListener(null);
    view2131230817 = null;
    view2131230818.setOnClickListener(null);
    view2131230818 = null;
  }
}
