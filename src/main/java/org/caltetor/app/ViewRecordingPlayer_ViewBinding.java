/*
 * Connects ViewRecordingPlayer's four fields to child views by id and routes clicks on the play
 * and more buttons to its handlers. unbind nulls the fields and both listeners and works once
 * only.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ViewRecordingPlayer_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private ViewRecordingPlayer target;

  /**
   * Kept so unbind can clear the listener after the target's fields are nulled.
   */
  private View viewBtnPlay;

  private View viewBtnMore;

  @UiThread
  public ViewRecordingPlayer_ViewBinding(final ViewRecordingPlayer target, View source) {
    this.target = target;

    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'btnPlay' and method 'onPlayClicked'");
    target.btnPlay = Utils.castView(view, R.id.btnPlay, "field 'btnPlay'", FloatingActionButton.class);
    viewBtnPlay = view;
    // Debounced, so a double tap doesn't both start the recording and toggle it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMore, "field 'btnMore' and method 'onMoreClicked'");
    target.btnMore = Utils.castView(view, R.id.btnMore, "field 'btnMore'", ImageButton.class);
    viewBtnMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewRecordingPlayer target = this.target;
    // Throws when bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.tvTitle = null;
    target.btnPlay = null;
    target.btnMore = null;

    // Detaching listeners stops taps from reaching the released player.
    viewBtnPlay.setOnClickListener(null);
    viewBtnPlay = null;
    viewBtnMore.setOnClickListener(null);
    viewBtnMore = null;
  }
}
