/*
 * Looks up each view the landing page uses by its id in the inflated layout and stores it in the
 * matching fragment field, and sets those fields back to null on unbind. The parent binding
 * handles the fields declared in AppFragment.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenrirex.widget.MaterialButtonUnderline;

public class FragmentLandingPage_ViewBinding extends org.caltetor.app.AppFragment_ViewBinding {
  private FragmentLandingPage target;

  @UiThread
  public FragmentLandingPage_ViewBinding(FragmentLandingPage target, View source) {
    super(target, source);

    this.target = target;

    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraint_layout, "field 'constraintLayout'", CoordinatorLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar_layout, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.expandedToolbar = Utils.findRequiredViewAsType(source, R.id.expandedToolbar, "field 'expandedToolbar'", LinearLayout.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tvType, "field 'tvType'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.btnNumShiurim = Utils.findRequiredViewAsType(source, R.id.btnNumShiurim, "field 'btnNumShiurim'", MaterialButtonUnderline.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FragmentLandingPage target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintLayout = null;
    target.appBarLayout = null;
    target.collapsingToolbarLayout = null;
    target.expandedToolbar = null;
    target.ivAvatar = null;
    target.tvType = null;
    target.tvName = null;
    target.btnNumShiurim = null;
    target.toolbar = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;

    // The parent unbinds last, after this class has cleared its own fields.
    super.unbind();
  }
}
