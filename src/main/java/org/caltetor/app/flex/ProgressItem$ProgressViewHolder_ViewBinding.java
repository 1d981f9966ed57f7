/*
 * Binds the progressBar field of ProgressItem.ProgressViewHolder by the progress_bar id, and
 * throws at bind time if that view is missing or is not a ProgressBar. unbind() clears the field
 * and can run only once. A second call throws IllegalStateException.
 */
package org.caltetor.app.flex;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.R;

public class ProgressItem$ProgressViewHolder_ViewBinding implements Unbinder {
  private ProgressItem.ProgressViewHolder target;

  @UiThread
  public ProgressItem$ProgressViewHolder_ViewBinding(ProgressItem.ProgressViewHolder target,
      View source) {
    this.target = target;

    // The id comes from a library's R class rather than the app's own, which matches the holder's
    // @BindView.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgressItem.ProgressViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
  }
}
