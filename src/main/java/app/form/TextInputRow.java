/*
 * An editable text row inflated from the multiline layout, whose EditText sits inside a Material
 * TextInputLayout. The superclass binds the EditText, and this class binds the wrapper so setHint
 * can reach it.
 */
package app.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.zenrirex.rblibv2.rbform.R;

public class TextInputRow extends EditTextRow<TextInputRow> {

    private TextInputLayout textInputLayout;

    @Override
    @NonNull
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, FormBuilder builder) {
        return inflater.inflate(R.layout.form_row_edittext_multiline, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @NonNull FormBuilder builder) {
        super.onViewCreated(view, builder);
        bindViews();
    }

    private void bindViews() {
        textInputLayout = findView(R.id.textInputLayout);
    }


    public TextInputRow setHint(CharSequence hint) {
        // The hint goes on the TextInputLayout wrapper, not the EditText, and needs onViewCreated
        // to have run.
        textInputLayout.setHint(hint);
        return this;
    }

}
