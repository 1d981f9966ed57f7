/*
 * Base for rows built around an EditText with id etContent. Subclasses supply the layout, and T is
 * the concrete subclass so setText can return it for chaining.
 */
package app.form;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.zenrirex.rblibv2.rbform.R;

public abstract class EditTextRow<T extends EditTextRow> extends FormRow {

    private EditText editText;

    @Override
    public void onViewCreated(@NonNull View view, @NonNull FormBuilder builder) {
        super.onViewCreated(view, builder);
        editText = findView(R.id.etContent);
    }

    public T setText(CharSequence text) {
        editText.setText(text);
        // Unchecked cast that holds as long as each subclass passes itself as T, as
        // LabeledEditTextRow and TextInputRow do.
        return (T) this;
    }

}
