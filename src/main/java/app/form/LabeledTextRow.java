/*
 * A read-only row showing a label, a value text and an optional chevron image. Its view starts
 * non-clickable, and clicks are turned on through setOnClickListener or setClickableExplicit.
 * setRowEnabled and the chevron setters work on child views cached in onViewCreated, so they need
 * the row added first.
 */
package app.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrirex.rblibv2.rbform.R;

public class LabeledTextRow extends FormRow {

    TextView label;
    TextView content;
    ImageView chevron;

    /**
     * Picks the chevron drawable: the caret image when true, the plain chevron otherwise.
     */
    private boolean useCaret;
    /**
     * Once true, setOnClickListener no longer calls setClickableExplicit itself.
     */
    private boolean clickableExplicit;

    @Override
    @NonNull
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @NonNull FormBuilder formBuilder) {
        return inflater.inflate(R.layout.form_row_labeled_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @NonNull FormBuilder formBuilder) {
        super.onViewCreated(view, formBuilder);
        bindViews();
        // Rows start inert until a click listener or an explicit clickable setting is given.
        view.setClickable(false);
    }

    private void bindViews() {
        label = findView(R.id.tvLabel);
        content = findView(R.id.tvContent);
        chevron = findView(R.id.ivChevron);
    }

    @Override
    public FormRow setOnClickListener(View.OnClickListener listener) {
        if(!clickableExplicit) {
            setClickableExplicit(true);
        }
        super.setOnClickListener(listener);
        return this;
    }

    public LabeledTextRow setClickableExplicit(boolean clickable) {
        super.setClickable(clickable);
        // Set to true whatever the argument, so after setClickableExplicit(false) a later
        // setOnClickListener skips its own setClickableExplicit(true) step.
        this.clickableExplicit = true;
        return this;
    }

    public LabeledTextRow setRowEnabled(boolean enabled) {
        super.setEnabled(enabled);
        label.setEnabled(enabled);
        content.setEnabled(enabled);
        chevron.setEnabled(enabled);
        // Reads the field that super.setEnabled just wrote, so disabled rows dim their three
        // children to half opacity.
        float alpha = this.enabled ? 1.0f : 0.5f;
        label.setAlpha(alpha);
        content.setAlpha(alpha);
        chevron.setAlpha(alpha);
        return this;
    }

    public LabeledTextRow setLabel(String label) {
        this.label.setText(label);
        return this;
    }

    public LabeledTextRow setCaretStyle(boolean enabled) {
        // Set before setChevronVisible so the image picked there matches the new style.
        this.useCaret = enabled;
        setChevronVisible(enabled);
        return this;
    }

    public LabeledTextRow setChevronVisible(boolean visible) {
        this.chevron.setImageResource(useCaret ? R.drawable.rbform_spinner_caret_with_padding : R.drawable.rbform_chevron_with_padding);
        this.chevron.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

}
