/*
 * Binds the seven views of FlexItemSpeaker.Holder by id and sends clicks on the favorite button to
 * Holder.onFaveClicked. Each findRequired call throws if its id is missing or the view has the
 * wrong type. unbind() nulls the fields, removes the button's listener and can run only once,
 * because a second call finds target null and throws IllegalStateException.
 */
package org.caltetor.app.flex;

import android.view.View;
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

import org.caltetor.app.R;

public class FlexItemSpeaker$Holder_ViewBinding implements Unbinder {
  private FlexItemSpeaker.Holder target;

  private View clickView;

  @UiThread
  public FlexItemSpeaker$Holder_ViewBinding(final FlexItemSpeaker.Holder target,
      View source) {
    this.target = target;

    target.smContentView = Utils.findRequiredViewAsType(source, R.id.smContentView, "field 'smContentView'", ConstraintLayout.class);
    target.rxAwareView = Utils.findRequiredViewAsType(source, R.id.rxAwareView, "field 'rxAwareView'", RxAwareView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tvSubtitle, "field 'tvSubtitle'", TextView.class);
    target.tvSubtitle2 = Utils.findRequiredViewAsType(source, R.id.tvSubtitle2, "field 'tvSubtitle2'", TextView.class);
    // The button is looked up once as a plain View, so the same instance fills the typed btnFave
    // field and takes the click listener. clickView keeps that instance so unbind() can detach the
    // listener.
    View view = Utils.findRequiredView(source, R.id.btnFave, "field 'btnFave' and method 'onFaveClicked'");
    target.btnFave = Utils.castView(view, R.id.btnFave, "field 'btnFave'", ImageButton.class);
    this.clickView = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // fast double tap reaches onFaveClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFaveClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemSpeaker.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.smContentView = null;
    target.rxAwareView = null;
    target.ivAvatar = null;
    target.tvTitle = null;
    target.tvSubtitle = null;
    target.tvSubtitle2 = null;
    target.btnFave = null;

    // Removing the listener drops the anonymous listener, and with it the listener's reference to
    // the target holder that was just cleared.
    clickView.setOnClickListener(null);
    clickView = null;
  }
}
