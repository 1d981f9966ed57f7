/*
 * Connects FragmentManageQueue's four view fields to views in the inflated layout and clears them
 * again. The constructor lets the superclass bind its own views first, then looks up each id with
 * findRequiredViewAsType, which fails if a view is absent or of another type. unbind nulls the
 * stored target, so a second call throws.
 */
package org.caltetor.app;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

public class FragmentManageQueue_ViewBinding extends AppFragment_ViewBinding {
  private FragmentManageQueue target;

  @UiThread
  public FragmentManageQueue_ViewBinding(FragmentManageQueue target, View source) {
    super(target, source);
    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FragmentManageQueue target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.toolbar = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;

    // Runs after this class's fields are cleared, so the superclass binding is undone last.
    super.unbind();
  }
}
