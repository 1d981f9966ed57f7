/*
 * Attaches the action row's reactive container view and its share, favourite and play buttons to
 * the holder, and sends play button clicks to the holder's play handler through a debouncing
 * listener. Share and favourite get no listener here. Unbind clears every field, removes the play
 * listener and throws if called twice.
 */
package org.caltetor.app.flex;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrirex.widget.RxAwareView;

import org.caltetor.app.R;

public class FlexItemLandingPageActions$Holder_ViewBinding implements Unbinder {
  private FlexItemLandingPageActions.Holder target;

  /**
   * Kept so unbind can remove the play click listener after the holder's btnPlay field is nulled.
   */
  private View btnPlayView;

  @UiThread
  public FlexItemLandingPageActions$Holder_ViewBinding(
      final FlexItemLandingPageActions.Holder target, View source) {
    this.target = target;

    target.rxAwareView = Utils.findRequiredViewAsType(source, R.id.rxAwareView, "field 'rxAwareView'", RxAwareView.class);
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btnShare, "field 'btnShare'", ImageButton.class);
    target.btnFave = Utils.findRequiredViewAsType(source, R.id.btnFave, "field 'btnFave'", ImageButton.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'btnPlay' and method 'onPlayClicked'");
    target.btnPlay = Utils.castView(view, R.id.btnPlay, "field 'btnPlay'", ImageButton.class);
    btnPlayView = view;
    // The clicked view is passed through so the handler can take a Context from it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemLandingPageActions.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rxAwareView = null;
    target.btnShare = null;
    target.btnFave = null;
    target.btnPlay = null;

    // Detaching here stops a late click from reaching the cleared holder.
    btnPlayView.setOnClickListener(null);
    btnPlayView = null;
  }
}
