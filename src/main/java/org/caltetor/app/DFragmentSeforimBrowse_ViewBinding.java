/*
 * Connects the seforim browse fragment's views to its fields and routes taps on its cancel and
 * done buttons to close() and onDoneClicked(). The constructor does all the binding in one pass
 * over the inflated view and must run on the UI thread. unbind() reverses it: it nulls every
 * fragment field and detaches both click listeners. Between these two calls the binding and the
 * fragment share state through the fragment's fields. unbind() may be called only once per
 * binding.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

public class DFragmentSeforimBrowse_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind(), so a null here means the bindings were already
     * cleared, and unbind() checks for that.
     */
    private DFragmentSeforimBrowse target;
    /**
     * The raw button views are kept here so that unbind() can still detach their listeners after
     * the fragment's own button fields have been nulled.
     */
    private View cancelButton;
    private View doneButton;

    @UiThread
    public DFragmentSeforimBrowse_ViewBinding(DFragmentSeforimBrowse fragment, View view) {
        this.target = fragment;
        fragment.constraintLayout = Utils.findRequiredViewAsType(view, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
        fragment.progressBarLoading = Utils.findRequiredViewAsType(view, R.id.progressBarLoading, "field 'progressBarLoading'", ProgressBar.class);
        fragment.mainLinearLayoutView = Utils.findRequiredViewAsType(view, R.id.mainLinearLayoutView, "field 'mainLinearLayoutView'", LinearLayout.class);
        // tractateSpinner's id comes from the rbform library's R class, not the app's. The layout must
        // contain that library id.
        fragment.tractateSpinner = Utils.findRequiredViewAsType(view, com.zenrirex.rblibv2.rbform.R.id.spinner1, "field 'tractateSpinner'", Spinner.class);
        fragment.dafSpinner = Utils.findRequiredViewAsType(view, R.id.spinner2, "field 'dafSpinner'", Spinner.class);
        // findRequiredView throws if the layout lacks this id, and the description string names
        // the field and the click method in that error. The view is cast separately so that the
        // uncast reference can be stored for unbind().
        View cancelView = Utils.findRequiredView(view, R.id.btnCancel, "field 'btnCancel' and method 'close'");
        fragment.btnCancel = Utils.castView(cancelView, R.id.btnCancel, "field 'btnCancel'", MaterialButton.class);
        this.cancelButton = cancelView;
        // ButterKnife's debouncing listener ignores a tap that arrives before it re-enables
        // itself, so a fast double tap calls close() only once.
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.close();
            }
        });
        View doneView = Utils.findRequiredView(view, R.id.btnDone, "field 'btnDone' and method 'onDoneClicked'");
        fragment.btnDone = Utils.castView(doneView, R.id.btnDone, "field 'btnDone'", MaterialButton.class);
        this.doneButton = doneView;
        doneView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onDoneClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DFragmentSeforimBrowse fragment = this.target;
        // A second unbind() fails here rather than reaching the null button views below.
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        fragment.constraintLayout = null;
        fragment.progressBarLoading = null;
        fragment.mainLinearLayoutView = null;
        fragment.tractateSpinner = null;
        fragment.dafSpinner = null;
        fragment.btnCancel = null;
        fragment.btnDone = null;

        // Clearing the listener drops the anonymous class's captured reference to the fragment, so
        // the views no longer keep it alive.
        this.cancelButton.setOnClickListener(null);
        this.cancelButton = null;
        this.doneButton.setOnClickListener(null);
        this.doneButton = null;
    }
}
