/*
 * Fills FragmentMyFaves' ten view fields and attaches the two button click handlers, then undoes
 * all of it in unbind. The superclass binds first. Plain fields use findRequiredViewAsType. The
 * buttons are looked up as raw Views and then cast, and the raw Views are kept so their listeners
 * can be removed later. Clicks reach the fragment through DebouncingOnClickListener, and unbind
 * may run only once.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;

public class FragmentMyFaves_ViewBinding extends AppFragment_ViewBinding {
  private FragmentMyFaves target;

  /**
   * Kept as a plain View so unbind can detach the listener after target.btnMode has been nulled.
   */
  private View btnModeView;

  private View btnManageQueueView;

  @UiThread
  public FragmentMyFaves_ViewBinding(final FragmentMyFaves target, View source) {
    super(target, source);
    this.target = target;

    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.cardSearch = Utils.findRequiredViewAsType(source, R.id.cardSearch, "field 'cardSearch'", CardView.class);
    target.etSearchQuery = Utils.findRequiredViewAsType(source, R.id.etSearchQuery, "field 'etSearchQuery'", TextInputEditText.class);
    target.layBelowAppBar = Utils.findRequiredViewAsType(source, R.id.layBelowAppBar, "field 'layBelowAppBar'", CardView.class);
    View view;
    // The raw view is looked up first and cast separately, so one lookup serves both the field and
    // the click listener.
    view = Utils.findRequiredView(source, R.id.btnMode, "field 'btnMode' and method 'onModeClicked'");
    target.btnMode = Utils.castView(view, R.id.btnMode, "field 'btnMode'", Button.class);
    btnModeView = view;
    // ButterKnife's debouncing listener drops further clicks until the main thread re-enables it,
    // so a rapid double tap calls onModeClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModeClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnManageQueue, "field 'btnManageQueue' and method 'onManageQueueClicked'");
    target.btnManageQueue = Utils.castView(view, R.id.btnManageQueue, "field 'btnManageQueue'", Button.class);
    btnManageQueueView = view;
    // The same debouncing applies here, so rapid repeated taps trigger onManageQueueClicked only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onManageQueueClicked(p0);
      }
    });
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FragmentMyFaves target = this.target;
    // Throws on a second unbind, because the target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintLayout = null;
    target.appBarLayout = null;
    target.toolbar = null;
    target.cardSearch = null;
    target.etSearchQuery = null;
    target.layBelowAppBar = null;
    target.btnMode = null;
    target.btnManageQueue = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;

    // The anonymous listeners capture target. Removing them stops the buttons from calling into an
    // unbound fragment or holding a reference to it.
    btnModeView.setOnClickListener(null);
    btnModeView = null;
    btnManageQueueView.setOnClickListener(null);
    btnManageQueueView = null;

    // The superclass releases its bindings only after this class's fields and listeners are
    // cleared.
    super.unbind();
  }
}
