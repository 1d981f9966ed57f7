/*
 * Binds a FlexItemSearch.Holder's view fields to the views of one inflated search row and wires
 * five of those views to the holder's click handlers through debounced ButterKnife listeners. The
 * constructor looks up each required view by id and stores it on the holder. It also keeps each
 * clickable view in a field of its own, so unbind can detach the listeners after it has nulled the
 * holder's fields. unbind can run only once, because the first call sets target to null.
 */
package org.caltetor.app.flex;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrirex.widget.RxAwareView;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import org.caltetor.app.R;

public class FlexItemSearch$Holder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled here; unbind sets this to null, which also marks the binding as
   * cleared.
   */
  private FlexItemSearch.Holder target;

  /**
   * The five View fields keep the clickable views so unbind can remove their listeners without
   * reading the holder fields, which it has already nulled.
   */
  private View viewContent;

  private View viewPlay;

  private View viewMore;

  private View viewAddToQueue;

  private View viewShare;

  /**
   * findRequiredView throws if an id is missing from source, and castView throws if the view has
   * the wrong class; the quoted description names the field and method in that error. The row
   * layout must therefore contain every id used below.
   */
  @UiThread
  public FlexItemSearch$Holder_ViewBinding(final FlexItemSearch.Holder target, View source) {
    this.target = target;

    View view;
    target.swipeRevealLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRevealLayout'", SwipeHorizontalMenuLayout.class);
    // A clickable view is fetched once as a plain View, so one reference serves for the cast, the
    // listener and the stored field.
    view = Utils.findRequiredView(source, R.id.smContentView, "field 'smContentView' and method 'onRootClicked'");
    target.smContentView = Utils.castView(view, R.id.smContentView, "field 'smContentView'", ConstraintLayout.class);
    viewContent = view;
    // DebouncingOnClickListener ignores repeat clicks that come in quick succession, so a fast
    // double tap reaches onRootClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRootClicked(v);
      }
    });
    target.rxAwareView = Utils.findRequiredViewAsType(source, R.id.rx_aware_view, "field 'rxAwareView'", RxAwareView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTeacher = Utils.findRequiredViewAsType(source, R.id.tv_teacher, "field 'tvTeacher'", TextView.class);
    target.tvMinLeft = Utils.findRequiredViewAsType(source, R.id.tv_min_left, "field 'tvMinLeft'", TextView.class);
    target.tvDateRelative = Utils.findRequiredViewAsType(source, R.id.tv_date_relative, "field 'tvDateRelative'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_play, "field 'btnPlay' and method 'onPlayClicked'");
    target.btnPlay = Utils.castView(view, R.id.btn_play, "field 'btnPlay'", FloatingActionButton.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more, "field 'btnMore' and method 'onMoreClicked'");
    target.btnMore = Utils.castView(view, R.id.btn_more, "field 'btnMore'", ImageButton.class);
    viewMore = view;
    // onMoreClicked takes no argument, so v is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreClicked();
      }
    });
    target.smMenuViewRight = Utils.findRequiredViewAsType(source, R.id.smMenuViewRight, "field 'smMenuViewRight'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_add_to_queue, "field 'btnAddToQueue' and method 'onAddToQueueClicked'");
    target.btnAddToQueue = Utils.castView(view, R.id.btn_add_to_queue, "field 'btnAddToQueue'", Button.class);
    viewAddToQueue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddToQueueClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'onShareClicked'");
    target.btnShare = Utils.castView(view, R.id.btn_share, "field 'btnShare'", Button.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemSearch.Holder target = this.target;
    // A second unbind call fails here instead of acting on fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRevealLayout = null;
    target.smContentView = null;
    target.rxAwareView = null;
    target.ivAvatar = null;
    target.tvTitle = null;
    target.tvTeacher = null;
    target.tvMinLeft = null;
    target.tvDateRelative = null;
    target.btnPlay = null;
    target.btnMore = null;
    target.smMenuViewRight = null;
    target.btnAddToQueue = null;
    target.btnShare = null;

    // The anonymous listeners capture target, so detaching them stops the views from holding the
    // holder after unbind.
    viewContent.setOnClickListener(null);
    viewContent = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewMore.setOnClickListener(null);
    viewMore = null;
    viewAddToQueue.setOnClickListener(null);
    viewAddToQueue = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
