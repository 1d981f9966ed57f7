/*
 * Base class for one form row. FormBuilder.addRow asks it for a view, attaches that view, calls
 * bindToForm to store the view and the section then current, and then calls onViewCreated. The
 * view-based helpers here need that binding first.
 */
package app.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class FormRow {

    private FormSection section;
    private View view;

    /**
     * Written only by setEnabled; LabeledTextRow reads it to dim its children.
     */
    protected boolean enabled;

    /**
     * Creates the view to add to the form.
     */
    @NonNull
    public abstract View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @NonNull FormBuilder formBuilder);

    /**
     * Called after the view has been added to the form.
     */
    public void onViewCreated(@NonNull View view, @NonNull FormBuilder builder) {}

    final void bindToForm(@NonNull View view, @NonNull FormBuilder builder) {
        // Captured once at add time, and isEffectivelyVisible checks only this section.
        this.section = builder.getCurrentSection();
        this.view = view;
    }

    public <T extends View> T findView(int id) {
        return (T) view.findViewById(id);
    }

    public Context getContext() {
        return view.getContext();
    }

    public int getVisibility() {
        return view.getVisibility();
    }

    public boolean isEffectivelyVisible() {
        // True only when the row's view is VISIBLE and it either has no section or that section is
        // VISIBLE.
        return getVisibility() == View.VISIBLE && (section == null || section.getVisibility() == View.VISIBLE);
    }

    public FormRow setClickable(boolean clickable) {
        view.setClickable(clickable);

        // Turning clicks off also drops a FrameLayout's foreground drawable; turning them back on
        // does not restore it.
        if(!clickable) {
            if (view instanceof FrameLayout) {
                ((FrameLayout) view).setForeground(null);
            }
        }

        return this;
    }

    @CallSuper
    public FormRow setEnabled(boolean enabled) {
        this.enabled = enabled;
        view.setEnabled(enabled);
        return this;
    }

    public FormRow setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }
}
