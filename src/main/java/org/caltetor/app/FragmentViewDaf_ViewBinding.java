/*
 * Binds FragmentViewDaf's app bar, toolbar, title indicator and pager by id from the given root
 * view; findRequiredViewAsType throws when a view is absent or has another type. unbind nulls
 * those four fields and then lets the base binding clear its own.
 */
package org.caltetor.app;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.zenrirex.widget.NoSwipeViewPager;
import com.viewpagerindicator.TitlePageIndicator;

public class FragmentViewDaf_ViewBinding extends AppFragment_ViewBinding {
  private FragmentViewDaf target;

  @UiThread
  public FragmentViewDaf_ViewBinding(FragmentViewDaf target, View source) {
    super(target, source);

    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titlePageIndicator = Utils.findRequiredViewAsType(source, R.id.titlePageIndicator, "field 'titlePageIndicator'", TitlePageIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", NoSwipeViewPager.class);
  }

  @Override
  public void unbind() {
    FragmentViewDaf target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later call to unbind fails the check above with
    // IllegalStateException.
    this.target = null;

    target.appBarLayout = null;
    target.toolbar = null;
    target.titlePageIndicator = null;
    target.viewPager = null;

    super.unbind();
  }
}
