/*
 * A form section inflated with or without a title, depending on the flag passed to the
 * constructor. Its layContent layout receives the rows FormBuilder adds while the section is
 * current.
 */
package app.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrirex.rblibv2.rbform.R;
import com.zenrirex.util.ErrorLogger;

public class LabeledSection extends FormSection {

    private TextView label;
    private LinearLayout content;
    private final boolean labeled;

    public LabeledSection(boolean labeled) {
        this.labeled = labeled;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, FormBuilder builder) {
        // The flag picks the layout, and only the labeled layout is looked up for tvLabel by
        // setLabel's callers.
        return inflater.inflate(labeled ? R.layout.form_labeled_section : R.layout.form_section, container, false);
    }

    @Override
    public void onViewCreated(FormBuilder builder, View view) {
        super.onViewCreated(builder, view);
        content = findView(R.id.layContent);
        // When the layout has no tvLabel, this yields null, which setLabel checks for.
        label = findView(R.id.tvLabel);
    }

    @Override
    public LinearLayout getContentLayout() {
        return content;
    }

    public void setLabel(CharSequence text) {
        // On an unlabeled section the text is dropped and only a warning is logged.
        if(label != null) {
            label.setText(text);
        } else {
            ErrorLogger.logWarning("Section must be created with label in order to update it");
        }
    }

}
