/*
 * Connects a FlexItemShiur.Holder to the views of its row. The constructor finds each required
 * view in the source view by id, casts it to the field's type and stores it in the holder. Five of
 * those views get debouncing listeners that pass the tap to the holder: the content area, play,
 * more, add-to-queue and share. Those five views are kept in this object's fields so unbind can
 * later detach their listeners. unbind can run only once; it nulls every holder view field,
 * removes the listeners and drops the references, and a second call throws.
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

public class FlexItemShiur$Holder_ViewBinding implements Unbinder {
  private FlexItemShiur.Holder target;

  /**
   * Kept only so unbind can clear its listener. The same holds for the other four click-view
   * fields.
   */
  private View rootClickView;

  private View playClickView;

  private View moreClickView;

  private View addToQueueClickView;

  private View shareClickView;

  @UiThread
  public FlexItemShiur$Holder_ViewBinding(final FlexItemShiur.Holder target, View source) {
    this.target = target;

    View view;
    target.swipeRevealLayout = Utils.findRequiredViewAsType(source, R.id.swipeRevealLayout, "field 'swipeRevealLayout'", SwipeHorizontalMenuLayout.class);
    // The content area is also the click target of the whole row, and its taps go to onRootClicked
    // with the tapped view.
    view = Utils.findRequiredView(source, R.id.smContentView, "field 'smContentView' and method 'onRootClicked'");
    target.smContentView = Utils.castView(view, R.id.smContentView, "field 'smContentView'", ConstraintLayout.class);
    rootClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRootClicked(p0);
      }
    });
    target.rxAwareView = Utils.findRequiredViewAsType(source, R.id.rxAwareView, "field 'rxAwareView'", RxAwareView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTeacher = Utils.findRequiredViewAsType(source, R.id.tv_teacher, "field 'tvTeacher'", TextView.class);
    // The id tv_duration is stored in the field tvMinLeft. The id and the field name do not match,
    // so renaming one does not require renaming the other.
    target.tvMinLeft = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvMinLeft'", TextView.class);
    target.tvDateRelative = Utils.findRequiredViewAsType(source, R.id.tv_date_relative, "field 'tvDateRelative'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_play, "field 'btnPlay' and method 'onPlayClicked'");
    // castView throws if the view found for btn_play is not a FloatingActionButton, so a change of
    // widget type in the layout fails at bind time.
    target.btnPlay = Utils.castView(view, R.id.btn_play, "field 'btnPlay'", FloatingActionButton.class);
    playClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more, "field 'btnMore' and method 'onMoreClicked'");
    target.btnMore = Utils.castView(view, R.id.btn_more, "field 'btnMore'", ImageButton.class);
    moreClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onMoreClicked takes no parameter, so the clicked view is not passed on, unlike in the
        // other handlers.
        target.onMoreClicked();
      }
    });
    target.smMenuViewRight = Utils.findRequiredViewAsType(source, R.id.smMenuViewRight, "field 'smMenuViewRight'", ConstraintLayout.class);
    // The id btnAddToQueue is camel case, unlike the underscored ids around it, and it must match
    // the layout exactly.
    view = Utils.findRequiredView(source, R.id.btnAddToQueue, "field 'btnAddToQueue' and method 'onAddToQueueClicked'");
    target.btnAddToQueue = Utils.castView(view, R.id.btnAddToQueue, "field 'btnAddToQueue'", Button.class);
    addToQueueClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddToQueueClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'onShareClicked'");
    target.btnShare = Utils.castView(view, R.id.btn_share, "field 'btnShare'", Button.class);
    shareClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemShiur.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before anything else so that a repeated unbind hits the check above and throws.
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

    // Detaching each listener releases the anonymous listener objects, which capture the holder as
    // target.
    rootClickView.setOnClickListener(null);
    rootClickView = null;
    playClickView.setOnClickListener(null);
    playClickView = null;
    moreClickView.setOnClickListener(null);
    moreClickView = null;
    addToQueueClickView.setOnClickListener(null);
    addToQueueClickView = null;
    shareClickView.setOnClickListener(null);
    shareClickView = null;
  }
}
