/*
 * Binds a FlexItemSearchHeader.Holder's four view fields to the search header layout and sends
 * debounced taps on the search button to onSearchClicked. The constructor throws if a required id
 * is missing or a view has the wrong type. unbind nulls the fields and detaches the button
 * listener, and it fails if called a second time.
 */
package org.caltetor.app.flex;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrirex.widget.RxAwareView;

import org.caltetor.app.R;

public class FlexItemSearchHeader$Holder_ViewBinding implements Unbinder {
  private FlexItemSearchHeader.Holder target;

  /**
   * Kept so unbind can detach the listener after it has nulled the holder's btnSearch field.
   */
  private View viewSearch;

  @UiThread
  public FlexItemSearchHeader$Holder_ViewBinding(final FlexItemSearchHeader.Holder target,
      View source) {
    this.target = target;

    View view;
    target.rxAwareView = Utils.findRequiredViewAsType(source, R.id.rx_aware_view, "field 'rxAwareView'", RxAwareView.class);
    target.etSearchLayout = Utils.findRequiredViewAsType(source, R.id.et_search_layout, "field 'etSearchLayout'", TextInputLayout.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'onSearchClicked'");
    target.btnSearch = Utils.castView(view, R.id.btn_search, "field 'btnSearch'", MaterialButton.class);
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemSearchHeader.Holder target = this.target;
    // A repeated unbind fails here, before it touches fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rxAwareView = null;
    target.etSearchLayout = null;
    target.etSearch = null;
    target.btnSearch = null;

    viewSearch.setOnClickListener(null);
    viewSearch = null;
  }
}
