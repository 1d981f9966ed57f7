/*
 * Binds ActivityMain's layout views into its fields and connects the sponsored-message close
 * button to hideSponsoredMessage, undoing both on unbind. The constructor looks up each required
 * view by id in the source hierarchy, checking its type, after the superclass has done its own
 * binding. unbind may run once; it clears the fields, removes the close button's listener and then
 * calls the superclass unbind.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrirex.widget.NoSwipeViewPager;

public class ActivityMain_ViewBinding extends AppActivity_ViewBinding {
  private ActivityMain target;

  /**
   * The close button is kept here so unbind can remove its listener.
   */
  private View closeButtonView;

  @UiThread
  public ActivityMain_ViewBinding(ActivityMain target, View source) {
    super(target, source);
    this.target = target;

    View view;
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", NoSwipeViewPager.class);
    target.navigation = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'navigation'", BottomNavigationView.class);
    target.mainPlayer = Utils.findRequiredViewAsType(source, R.id.mainPlayer, "field 'mainPlayer'", ViewMainPlayer.class);
    target.miniPlayer = Utils.findRequiredViewAsType(source, R.id.miniPlayer, "field 'miniPlayer'", ViewMiniPlayer.class);
    target.laySponsoredMessage = Utils.findRequiredViewAsType(source, R.id.laySponsoredMessage, "field 'laySponsoredMessage'", RelativeLayout.class);
    target.tvSponsoredMessage = Utils.findRequiredViewAsType(source, R.id.tvSponsoredMessage, "field 'tvSponsoredMessage'", TextView.class);
    // The close button is fetched once as a View, then cast for the field, so the same instance
    // gets the click listener.
    view = Utils.findRequiredView(source, R.id.btnCloseSponsoredMessage, "field 'btnCloseSponsoredMessage' and method 'hideSponsoredMessage'");
    target.btnCloseSponsoredMessage = Utils.castView(view, R.id.btnCloseSponsoredMessage, "field 'btnCloseSponsoredMessage'", ImageButton.class);
    closeButtonView = view;
    // Repeated quick taps are debounced, so hideSponsoredMessage runs once per deliberate tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hideSponsoredMessage();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityMain target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintLayout = null;
    target.viewPager = null;
    target.navigation = null;
    target.mainPlayer = null;
    target.miniPlayer = null;
    target.laySponsoredMessage = null;
    target.tvSponsoredMessage = null;
    target.btnCloseSponsoredMessage = null;

    // Detaching the listener releases the anonymous class's reference to the activity.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;

    super.unbind();
  }
}
