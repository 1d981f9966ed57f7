/*
 * Binds FragmentDiscover's coordinator, swipe-refresh and RecyclerView fields to the views with
 * those ids in the given layout, and sets them back to null on unbind.
 */
package org.caltetor.app;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

public class FragmentDiscover_ViewBinding extends AppFragment_ViewBinding {
  /**
   * Null after unbind, so a second unbind throws.
   */
  private FragmentDiscover target;

  @UiThread
  public FragmentDiscover_ViewBinding(FragmentDiscover target, View source) {
    super(target, source);
    this.target = target;

    // Each lookup is required: a missing id or a wrong view type fails here instead of leaving the
    // field null.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FragmentDiscover target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.coordinatorLayout = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;

    // The parent's bindings are cleared after this class's own fields.
    super.unbind();
  }
}
