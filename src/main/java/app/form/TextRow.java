package app.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrirex.rblibv2.rbform.R;

@SuppressWarnings({"UnusedReturnValue", "WeakerAccess"})
public class TextRow extends FormRow {

    private TextView contentView;
    // Fixed at construction; picks the title layout over the plain text layout. Both layouts must
    // contain tvContent.
    private final boolean titleStyle;

    public TextRow() {
        this(false);
    }

    public TextRow(boolean titleStyle) {
        this.titleStyle = titleStyle;
    }

    private void bindViews() {
        contentView = findView(R.id.tvContent);
    }

    @Override
    @NonNull
    public View createView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, FormBuilder configuration) {
        return layoutInflater.inflate(titleStyle ? R.layout.form_row_title : R.layout.form_row_text, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @NonNull FormBuilder configuration) {
        super.onViewCreated(view, configuration);
        bindViews();
        // Click handling is turned off, so taps on this row are not consumed by it.
        view.setClickable(false);
    }

    // Valid only after onViewCreated; before that contentView is null.
    public TextRow setContent(CharSequence content) {
        contentView.setText(content);
        return this;
    }

}
