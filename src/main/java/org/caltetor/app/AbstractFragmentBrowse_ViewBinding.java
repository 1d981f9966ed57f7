/*
 * Connects the bound view fields of an AbstractFragmentBrowse to views found by id under a given
 * root view, and clears them again. The constructor runs the parent binding, then fills seven
 * fields. unbind nulls those fields and then hands over to the parent's unbind.
 */
package org.caltetor.app;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;

public class AbstractFragmentBrowse_ViewBinding extends AppFragment_ViewBinding {
  /**
   * Holds the bound fragment until unbind. A null value marks that the bindings are already
   * cleared.
   */
  private AbstractFragmentBrowse target;

  @UiThread
  public AbstractFragmentBrowse_ViewBinding(AbstractFragmentBrowse target, View source) {
    super(target, source);

    this.target = target;

    // The quoted text names the field in the error raised when the id is missing or its view has
    // the wrong type.
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.cardSearch = Utils.findRequiredViewAsType(source, R.id.cardSearch, "field 'cardSearch'", CardView.class);
    target.etSearchQuery = Utils.findRequiredViewAsType(source, R.id.etSearchQuery, "field 'etSearchQuery'", TextInputEditText.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AbstractFragmentBrowse target = this.target;
    // A second unbind fails at once instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the target is no longer held even if a later step fails.
    this.target = null;

    target.constraintLayout = null;
    target.appBarLayout = null;
    target.toolbar = null;
    target.cardSearch = null;
    target.etSearchQuery = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;

    // Runs after this class's fields are cleared, the reverse of the constructor's order.
    super.unbind();
  }
}
