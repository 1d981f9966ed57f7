/*
 * Base fragment that binds its views with Butter Knife, shows an optional in-layout loading view
 * from a lazily created LiveData flag, logs screen views through its AppActivity, and sets slide
 * animations for forward navigation. Subclasses must call bindButterKnife for onDestroyView to
 * release the bindings, and refresh and onResume both log through the activity's logScreenView.
 */
package org.caltetor.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.transition.Slide;
import androidx.transition.TransitionSet;

import app.fragment.NavHostFragment;
import app.fragment.TransitionFragment;
import app.fragment.TransitionHost;
import app.fragment.TransitionOptions;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenrirex.util.BooleanUtils;
import com.zenrirex.util.CrashlyticsHelper;

/**
 * Base fragment with analytics and loading-state support.
 */
public abstract class AppFragment extends TransitionFragment implements NavHostFragment.Refreshable {
  @Nullable @BindView(R.id.content_loading) RelativeLayout loadingContentView;
  private MutableLiveData<Boolean> loadingState;
  private Unbinder unbinder;

  protected void bindButterKnife(View view) {
    // The Unbinder is kept so onDestroyView can clear the bound fields when the view goes away.
    unbinder = ButterKnife.bind(this, view);
  }

  /**
   * Returns the application.
   * @return the application
   */
  public MyApp getApp() {
    return getNavActivity().getApp();
  }

  /**
   * Returns the navigation activity that this fragment is attached to (or null if not attached).
   */
  @Override
  public AppActivity getNavActivity() {
    // Casts the host, so a NavActivity that is not an AppActivity fails here with a
    // ClassCastException.
    return (AppActivity) super.getNavActivity();
  }

  public void setLoading(boolean isLoading) {
    if (loadingState == null) {
      loadingState = new MutableLiveData<>();
      if (loadingContentView != null) {
        // Observed with the fragment as lifecycle owner; with no loading view in the layout the
        // flag is stored but nothing is shown.
        loadingState.observe(this, (loading -> {
          if (BooleanUtils.isTrue(loading)) {
            loadingContentView.setVisibility(View.VISIBLE);
          } else {
            loadingContentView.setVisibility(View.GONE);
          }
        }));
      }
    }
    // postValue applies the value later on the main thread, so it can be called from any thread,
    // and when several values are posted before that only the last is delivered.
    loadingState.postValue(isLoading);
  }

  @Override
  public void refresh() {
    // Sends a separate FragmentPagerSelect event through the app's analytics only when crash
    // reporting is enabled, the app has an analytics instance and this fragment allows analytics.
    if (CrashlyticsHelper.isEnabled() && getApp().getAnalytics() != null && isAnalyticsEnabled()) {
      Bundle params = new Bundle();
      params.putString("Name", getScreenName());
      getApp().getAnalytics().logEvent("FragmentPagerSelect", params);
    }
    if (isAnalyticsEnabled() && getNavActivity() != null) {
      getNavActivity().logScreenView(getScreenName());
    }
  }
  @Override
  public boolean interceptTransition(@NonNull TransitionHost activity, @NonNull TransitionOptions options,
      @NonNull FragmentTransaction ft, @Nullable Fragment fromFragment, @Nullable Fragment toFragment) {
    // Only forward transitions are intercepted; the other types keep their own default.
    if (options.getTransitionType() != TransitionOptions.TransitionType.FORWARD) {
      return false;
    }
    if (fromFragment != null) {
      // The outgoing fragment slides toward the start edge while the incoming one slides in from
      // the end edge, both over 250 ms at constant speed.
      TransitionSet set = new TransitionSet();
      set.addTransition(new Slide(Gravity.START));
      set.setDuration(250);
      set.setInterpolator(new LinearInterpolator());
      fromFragment.setExitTransition(set);
    }
    if (toFragment != null) {
      TransitionSet set = new TransitionSet();
      set.addTransition(new Slide(Gravity.END));
      set.setDuration(250);
      set.setInterpolator(new LinearInterpolator());
      toFragment.setEnterTransition(set);
    }
    return true;
  }

  @Override
  public void onDestroyView() {
    // Null when a subclass never called bindButterKnife, leaving nothing to release.
    if (unbinder != null) {
      unbinder.unbind();
    }
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (isAnalyticsEnabled() && getNavActivity() != null) {
      // A tracked activity suppresses this log on resume; refresh still logs regardless of this
      // flag.
      if (getNavActivity().isTracked()) {
        return;
      }
      getNavActivity().logScreenView(getScreenName());
    }
  }
}
