/*
 * Attaches the shiur details fragment's header, toolbar, refresh and list views to its fields, and
 * detaches them again. The constructor casts each view found by id to its field's type. unbind
 * nulls every field before the base binding clears its own, so after unbind the fragment's fields
 * hold no views.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class FragmentShiurDetails_ViewBinding extends AppFragment_ViewBinding {
  private FragmentShiurDetails target;

  @UiThread
  public FragmentShiurDetails_ViewBinding(FragmentShiurDetails target, View source) {
    super(target, source);

    this.target = target;

    // The view under R.id.constraintLayout is cast to CoordinatorLayout, so the layout must
    // declare a CoordinatorLayout with that id. Any other type makes this lookup throw.
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", CoordinatorLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsingToolbarLayout, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.expandedToolbar = Utils.findRequiredViewAsType(source, R.id.expandedToolbar, "field 'expandedToolbar'", ConstraintLayout.class);
    target.tvSponserText = Utils.findRequiredViewAsType(source, R.id.tvSponserText, "field 'tvSponserText'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMinLeft = Utils.findRequiredViewAsType(source, R.id.tvMinLeft, "field 'tvMinLeft'", TextView.class);
    target.tvDateRelative = Utils.findRequiredViewAsType(source, R.id.tvDateRelative, "field 'tvDateRelative'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Every one of these views is required. A missing id throws during binding instead of leaving
    // a null field for onActivityCreated to hit.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FragmentShiurDetails target = this.target;
    // Because target is cleared first, a repeated unbind throws instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintLayout = null;
    target.appBarLayout = null;
    target.collapsingToolbarLayout = null;
    target.expandedToolbar = null;
    target.tvSponserText = null;
    target.tvTitle = null;
    target.tvMinLeft = null;
    target.tvDateRelative = null;
    target.toolbar = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;

    // This class's own fields are cleared before super.unbind, which then releases whatever the
    // base fragment binding holds.
    super.unbind();
  }
}
