/*
 * Connects ViewMainPlayer's annotated fields to child views of the source view by id and routes
 * clicks on seven of them to the player's handlers. The constructor looks up each id, checks its
 * type and stores it in the target. Views with a handler are also kept in this object's own
 * fields, so unbind can remove their listeners after the target's fields are nulled. unbind clears
 * the target's view fields and those listeners, and works once only.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.zenrirex.widget.SquareCard;

public class ViewMainPlayer_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null and uses that as the already-cleared marker.
   */
  private ViewMainPlayer target;

  /**
   * Clickable views are kept here because unbind nulls the target's fields before it detaches the
   * listeners.
   */
  private View viewBtnPrev;

  private View viewBtnRewind;

  private View viewBtnPlay;

  private View viewBtnFastForward;

  private View viewBtnNext;

  private View viewLayPlaybackSpeed;

  private View viewBtnShare;

  @UiThread
  public ViewMainPlayer_ViewBinding(final ViewMainPlayer target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or has another type; the quoted
    // description names the field in the exception message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTeacher = Utils.findRequiredViewAsType(source, R.id.tvTeacher, "field 'tvTeacher'", TextView.class);
    target.cardNowPlaying = Utils.findRequiredViewAsType(source, R.id.cardNowPlaying, "field 'cardNowPlaying'", SquareCard.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // Lookup and cast are split so the same View can be stored, cast into the field and given a
    // click listener.
    view = Utils.findRequiredView(source, R.id.btnPrev, "field 'btnPrev' and method 'onPrevClicked'");
    target.btnPrev = Utils.castView(view, R.id.btnPrev, "field 'btnPrev'", ImageButton.class);
    viewBtnPrev = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks before calling doClick, so a double
    // tap sends one command.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrevClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRewind, "field 'btnRewind' and method 'onRewindClicked'");
    target.btnRewind = Utils.castView(view, R.id.btnRewind, "field 'btnRewind'", ImageButton.class);
    viewBtnRewind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRewindClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'btnPlay' and method 'onPlayClicked'");
    target.btnPlay = Utils.castView(view, R.id.btnPlay, "field 'btnPlay'", ImageButton.class);
    viewBtnPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFastForward, "field 'btnFastForward' and method 'onFastForwardClicked'");
    target.btnFastForward = Utils.castView(view, R.id.btnFastForward, "field 'btnFastForward'", ImageButton.class);
    viewBtnFastForward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFastForwardClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onNextClicked'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", ImageButton.class);
    viewBtnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.layPlaybackSpeed, "field 'layPlaybackSpeed' and method 'onSpeedClicked'");
    target.layPlaybackSpeed = Utils.castView(view, R.id.layPlaybackSpeed, "field 'layPlaybackSpeed'", LinearLayout.class);
    viewLayPlaybackSpeed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is forwarded because onSpeedClicked takes a View parameter.
        target.onSpeedClicked(v);
      }
    });
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tvSpeed, "field 'tvSpeed'", TextView.class);
    // The layout id seekBar binds to the field named progressBar.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'progressBar'", SeekBar.class);
    target.tvCurrentPosition = Utils.findRequiredViewAsType(source, R.id.tvCurrentPosition, "field 'tvCurrentPosition'", TextView.class);
    target.tvTimeRemaining = Utils.findRequiredViewAsType(source, R.id.tvTimeRemaining, "field 'tvTimeRemaining'", TextView.class);
    // btnFave is bound without a click handler; attach hides it.
    target.btnFave = Utils.findRequiredViewAsType(source, R.id.btnFave, "field 'btnFave'", MaterialButton.class);
    view = Utils.findRequiredView(source, R.id.btnShare, "field 'btnShare' and method 'onShareClicked'");
    target.btnShare = Utils.castView(view, R.id.btnShare, "field 'btnShare'", MaterialButton.class);
    viewBtnShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewMainPlayer target = this.target;
    // A second unbind throws here, before anything is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this block the player's view fields are null, so any code that runs later and touches
    // them will fail.
    target.toolbar = null;
    target.tvTeacher = null;
    target.cardNowPlaying = null;
    target.ivAvatar = null;
    target.tvTitle = null;
    target.btnPrev = null;
    target.btnRewind = null;
    target.btnPlay = null;
    target.btnFastForward = null;
    target.btnNext = null;
    target.layPlaybackSpeed = null;
    target.tvSpeed = null;
    target.progressBar = null;
    target.tvCurrentPosition = null;
    target.tvTimeRemaining = null;
    target.btnFave = null;
    target.btnShare = null;

    // Removing the listeners stops the views from calling back into the player after unbinding.
    viewBtnPrev.setOnClickListener(null);
    viewBtnPrev = null;
    viewBtnRewind.setOnClickListener(null);
    viewBtnRewind = null;
    viewBtnPlay.setOnClickListener(null);
    viewBtnPlay = null;
    viewBtnFastForward.setOnClickListener(null);
    viewBtnFastForward = null;
    viewBtnNext.setOnClickListener(null);
    viewBtnNext = null;
    viewLayPlaybackSpeed.setOnClickListener(null);
    viewLayPlaybackSpeed = null;
    viewBtnShare.setOnClickListener(null);
    viewBtnShare = null;
  }
}
