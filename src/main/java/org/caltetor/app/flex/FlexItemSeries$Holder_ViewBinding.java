/*
 * Connects a FlexItemSeries.Holder to the views of its row. The constructor finds each required
 * view in the source view by id, casts it to the holder field's type and stores it there. The
 * more, favourite and share buttons also get debouncing click listeners that pass the tap on to
 * the holder's handlers. Those three views are kept in this object's own fields so unbind can
 * later detach their listeners. unbind works once per binding: it clears the holder's view fields,
 * removes the listeners and drops its references, and a second call throws.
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

import com.zenrirex.widget.RxAwareView;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import org.caltetor.app.R;

public class FlexItemSeries$Holder_ViewBinding implements Unbinder {
  private FlexItemSeries.Holder target;

  /**
   * Kept only so unbind can remove the listener it sets on this view. The fave and share view
   * fields below serve the same purpose.
   */
  private View moreClickView;

  private View faveClickView;

  private View shareClickView;

  @UiThread
  public FlexItemSeries$Holder_ViewBinding(final FlexItemSeries.Holder target, View source) {
    this.target = target;

    View view;
    target.swipeRevealLayout = Utils.findRequiredViewAsType(source, R.id.swipeRevealLayout, "field 'swipeRevealLayout'", SwipeHorizontalMenuLayout.class);
    target.smContentView = Utils.findRequiredViewAsType(source, R.id.smContentView, "field 'smContentView'", ConstraintLayout.class);
    target.rxAwareView = Utils.findRequiredViewAsType(source, R.id.rxAwareView, "field 'rxAwareView'", RxAwareView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
    target.tvSubtitle2 = Utils.findRequiredViewAsType(source, R.id.tv_subtitle2, "field 'tvSubtitle2'", TextView.class);
    // findRequiredView throws at bind time if the layout has no btn_more, so a layout change that
    // drops the id fails here and not at the first click.
    view = Utils.findRequiredView(source, R.id.btn_more, "field 'btnMore' and method 'onMoreClicked'");
    target.btnMore = Utils.castView(view, R.id.btn_more, "field 'btnMore'", ImageButton.class);
    moreClickView = view;
    // The debouncing listener keeps a rapid double tap from running onMoreClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreClicked();
      }
    });
    target.smMenuViewRight = Utils.findRequiredViewAsType(source, R.id.smMenuViewRight, "field 'smMenuViewRight'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_fave, "field 'btnFave' and method 'onFaveClicked'");
    target.btnFave = Utils.castView(view, R.id.btn_fave, "field 'btnFave'", Button.class);
    faveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through so the holder can take a Context from it for the
        // cache call and the error dialog.
        target.onFaveClicked(p0);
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
    FlexItemSeries.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later unbind call hits the check above.
    this.target = null;

    target.swipeRevealLayout = null;
    target.smContentView = null;
    target.rxAwareView = null;
    target.ivAvatar = null;
    target.tvTitle = null;
    target.tvSubtitle = null;
    target.tvSubtitle2 = null;
    target.btnMore = null;
    target.smMenuViewRight = null;
    target.btnFave = null;
    target.btnShare = null;

    // Detaching the listeners releases the anonymous listeners, which capture the holder as
    // target.
    moreClickView.setOnClickListener(null);
    moreClickView = null;
    faveClickView.setOnClickListener(null);
    faveClickView = null;
    shareClickView.setOnClickListener(null);
    shareClickView = null;
  }
}
