/*
 * Binds ActivityRecording's app bar, toolbar, visualizer, length text and record button from a
 * view tree, and sends record-button clicks to onRecordClicked. The superclass constructor runs
 * first so the shared loading overlay is bound too, and unbind clears this class's fields and
 * listener before delegating upward.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import org.caltetor.app.widget.VisualizerView;

public class ActivityRecording_ViewBinding extends AppActivity_ViewBinding {
  private ActivityRecording activity;

  /**
   * Kept so unbind can detach the listener from the same view after the activity's field is
   * nulled.
   */
  private View recordButtonView;

  @UiThread
  public ActivityRecording_ViewBinding(final ActivityRecording activity, View source) {
    super(activity, source);

    this.activity = activity;

    activity.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    activity.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    activity.visualizer = Utils.findRequiredViewAsType(source, R.id.visualizer, "field 'visualizer'", VisualizerView.class);
    activity.tvRecordingLength = Utils.findRequiredViewAsType(source, R.id.tv_recording_length, "field 'tvRecordingLength'", TextView.class);
    View view;
    // One lookup serves both the typed field and the click listener.
    view = Utils.findRequiredView(source, R.id.btn_record, "field 'btnRecord' and method 'onRecordClicked'");
    activity.btnRecord = Utils.castView(view, R.id.btn_record, "field 'btnRecord'", ImageButton.class);
    recordButtonView = view;
    // Debounced, so a burst of taps yields a single onRecordClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        activity.onRecordClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityRecording activity = this.activity;
    // A second unbind finds the field already null and throws.
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.appBarLayout = null;
    activity.toolbar = null;
    activity.visualizer = null;
    activity.tvRecordingLength = null;
    activity.btnRecord = null;

    recordButtonView.setOnClickListener(null);
    recordButtonView = null;

    super.unbind();
  }
}
