/*
 * Connects ViewMiniPlayer's six fields to child views by id and routes clicks on the play and more
 * buttons to its handlers. unbind clears the fields and both listeners and may be called once
 * only.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ViewMiniPlayer_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second call is detected.
   */
  private ViewMiniPlayer target;

  /**
   * Kept so unbind can detach listeners after the target's fields are cleared.
   */
  private View viewBtnPlay;

  private View viewBtnMore;

  @UiThread
  public ViewMiniPlayer_ViewBinding(final ViewMiniPlayer target, View source) {
    this.target = target;

    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvTeacher = Utils.findRequiredViewAsType(source, R.id.tvTeacher, "field 'tvTeacher'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'btnPlay' and method 'onPlayClicked'");
    target.btnPlay = Utils.castView(view, R.id.btnPlay, "field 'btnPlay'", FloatingActionButton.class);
    viewBtnPlay = view;
    // Debounced, so a rapid double tap sends one play or pause command.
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
        // The tapped view is passed through so the popup menu can anchor to it.
        target.onMoreClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewMiniPlayer target = this.target;
    // Throws on a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.ivAvatar = null;
    target.tvTitle = null;
    target.tvTeacher = null;
    target.btnPlay = null;
    target.btnMore = null;

    // Detaching the listeners keeps the buttons from calling into the unbound player.
    viewBtnPlay.setOnClickListener(null);
    viewBtnPlay = null;
    viewBtnMore.setOnClickListener(null);
    viewBtnMore = null;
  }
}
