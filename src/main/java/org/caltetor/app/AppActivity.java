/*
 * Base activity that logs a Firebase Analytics screen view on resume and drives an optional
 * loading overlay from a lazily created LiveData flag. setLoading posts a value that an observer
 * turns into overlay visibility, and isBusy and isLoading read that state back. onCreate must run
 * before logScreenView, since it sets the analytics instance.
 */
package org.caltetor.app;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import butterknife.BindView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenrirex.util.BooleanUtils;
import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.KeyboardUtils;

import lib.app.fragment.NavActivity;

public abstract class AppActivity extends NavActivity {
  private FirebaseAnalytics analytics;
  /**
   * Read by AppFragment.onResume, which skips its own screen-view log when this is true.
   */
  protected boolean tracked;
  @Nullable @BindView(R.id.overlay) RelativeLayout loadingOverlay;
  private MutableLiveData<Boolean> loadingState;

  public MyApp getApp() {
    return MyApp.getInstance(this);
  }

  /**
   * Reports busy while the loading overlay is shown.
   */
  @Override
  protected boolean isBusy() {
    // A visible overlay forces true; otherwise the superclass decides.
    return loadingOverlay != null && loadingOverlay.getVisibility() == View.VISIBLE ? true : super.isBusy();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    analytics = FirebaseAnalytics.getInstance(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (shouldLogScreenView()) {
      logScreenView(getScreenName());
    }
  }

  /**
   * Go backwards in navigation.
   */
  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  public boolean isLoading() {
    // False before the first setLoading call; because postValue applies the value on a later
    // main-thread pass, this can still return false right after setLoading(true).
    return loadingState != null && BooleanUtils.isTrue(loadingState.getValue());
  }

  public boolean isTracked() {
    return tracked;
  }

  public void logScreenView(String screenName) {
    ErrorLogger.log("ScreenView", screenName);
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
    params.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
    analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
  }

  public void setLoading(boolean isLoading) {
    if (loadingState == null) {
      loadingState = new MutableLiveData<>();
      if (loadingOverlay != null) {
        // The observer follows this activity's lifecycle, and with no overlay in the layout the
        // flag is stored but nothing is shown.
        loadingState.observe(this, (loading -> {
          if (BooleanUtils.isTrue(loading)) {
            // Hides the soft keyboard before the overlay covers the screen.
            KeyboardUtils.hideKeyboard(getHostActivity().getWindow().getDecorView());
            loadingOverlay.setVisibility(View.VISIBLE);
          } else {
            loadingOverlay.setVisibility(View.GONE);
          }
        }));
      }
    }
    loadingState.postValue(isLoading);
  }
}
