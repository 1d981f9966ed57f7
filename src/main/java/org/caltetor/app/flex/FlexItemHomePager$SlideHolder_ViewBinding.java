/*
 * Attaches a slide's background image, content panel and three text views to its holder, and
 * routes clicks on the content panel to the holder's slide click handler through a debouncing
 * listener. The panel view is also kept here so that unbind can remove that listener after it
 * clears the holder's fields.
 */
package org.caltetor.app.flex;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.caltetor.app.R;

public class FlexItemHomePager$SlideHolder_ViewBinding implements Unbinder {
  private FlexItemHomePager.SlideHolder target;

  /**
   * Held only so unbind can detach the click listener after the holder's own layContent field has
   * been nulled.
   */
  private View layContentView;

  @UiThread
  public FlexItemHomePager$SlideHolder_ViewBinding(final FlexItemHomePager.SlideHolder target,
      View source) {
    this.target = target;

    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.ivBackground, "field 'ivBackground'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layContent, "field 'layContent' and method 'onSlideClicked'");
    target.layContent = Utils.castView(view, R.id.layContent, "field 'layContent'", LinearLayout.class);
    layContentView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap opens
    // the slide link once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSlideClicked();
      }
    });
    target.tvHeadline = Utils.findRequiredViewAsType(source, R.id.tvHeadline, "field 'tvHeadline'", TextView.class);
    target.tvSubHead = Utils.findRequiredViewAsType(source, R.id.tvSubHead, "field 'tvSubHead'", TextView.class);
    target.tvBody = Utils.findRequiredViewAsType(source, R.id.tvBody, "field 'tvBody'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemHomePager.SlideHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackground = null;
    target.layContent = null;
    target.tvHeadline = null;
    target.tvSubHead = null;
    target.tvBody = null;

    // Removing the listener stops later clicks from reaching a cleared holder.
    layContentView.setOnClickListener(null);
    layContentView = null;
  }
}
