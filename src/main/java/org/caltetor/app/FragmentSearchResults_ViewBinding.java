/*
 * Looks up the eight views FragmentSearchResults uses and assigns them to its fields, after the
 * base binding has run. Each lookup fails, naming the quoted field, if the view is missing or has
 * the wrong type. unbind nulls these fields and then lets the base class release its own bindings.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;

public class FragmentSearchResults_ViewBinding extends AppFragment_ViewBinding {
  private FragmentSearchResults target;

  @UiThread
  public FragmentSearchResults_ViewBinding(FragmentSearchResults target, View source) {
    // The base binding runs first, so the AppFragment fields are set before these.
    super(target, source);

    this.target = target;

    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraint_layout, "field 'constraintLayout'", ConstraintLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.etSearchQuery = Utils.findRequiredViewAsType(source, R.id.et_search_query, "field 'etSearchQuery'", TextInputEditText.class);
    target.filterBar = Utils.findRequiredViewAsType(source, R.id.filter_bar, "field 'filterBar'", LinearLayout.class);
    target.filterBarRecyclerView = Utils.findRequiredViewAsType(source, R.id.filter_bar_recycler_view, "field 'filterBarRecyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override public void unbind() {
    FragmentSearchResults target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target on the first unbind makes any later call throw.
    this.target = null;

    target.constraintLayout = null;
    target.appBarLayout = null;
    target.toolbar = null;
    target.etSearchQuery = null;
    target.filterBar = null;
    target.filterBarRecyclerView = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;

    // The base bindings are released last, after this class's fields are cleared.
    super.unbind();
  }
}
