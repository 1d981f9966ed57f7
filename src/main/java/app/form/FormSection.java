package app.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FormSection {

    private View view;

    /**
     * Must run before findView, getVisibility or onViewCreated.
     */
    final void bindToForm(FormBuilder builder, View view) {
        this.view = view;
    }

    public <T extends View> T findView(int id) {
        return (T) view.findViewById(id);
    }


    /**
     * @return The view for this section.
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container, FormBuilder builder);

    /**
     * @return The layout that holds data for this section.
     */
    public abstract ViewGroup getContentLayout();


    /**
     * Called after bindToForm, so findView works here.
     */
    public void onViewCreated(FormBuilder builder, View view) {

    }

    public int getVisibility() {
        return this.view.getVisibility();
    }
}
