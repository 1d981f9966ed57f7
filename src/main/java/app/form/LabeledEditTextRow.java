/*
 * An editable text row with a separate caption TextView, inflated from form_row_labeled_edittext.
 * The superclass binds the EditText and this class binds the caption.
 */
package app.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrirex.rblibv2.rbform.R;

public class LabeledEditTextRow extends EditTextRow<LabeledEditTextRow> {

    private TextView label;

    @Override
    @NonNull
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, FormBuilder builder) {
        return inflater.inflate(R.layout.form_row_labeled_edittext, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @NonNull FormBuilder builder) {
        // The superclass call binds etContent first. Both lookups must happen here, before
        // FormBuilder's posted pass clears the ids.
        super.onViewCreated(view, builder);
        bindViews();
    }

    private void bindViews() {
        label = findView(R.id.tvLabel);
    }


    /**
     * label is bound in onViewCreated, so call this only after addRow.
     */
    public LabeledEditTextRow setLabel(String text) {
        label.setText(text);
        return this;
    }

}
