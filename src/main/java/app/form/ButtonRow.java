/*
 * A form row holding a single button, whose layout depends on a style code fixed at construction.
 * FormBuilder inflates it through createView, then onViewCreated caches the button so setText
 * works once the row is added.
 */
package app.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrirex.rblibv2.rbform.R;

public class ButtonRow extends FormRow {

    private Button button;
    /**
     * Set once in the constructor and read only by getLayoutRes.
     */
    private final int style;

    public static final int STYLE_BORDERLESS = 1;
    public static final int STYLE_OUTLINED = 2;

    public ButtonRow() {
        // Style 0 matches neither constant, so the default layout is used.
        this(0);
    }

    public ButtonRow(int style) {
        this.style = style;
    }

    @Override
    @NonNull
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @NonNull FormBuilder formBuilder) {
        return inflater.inflate(this.getLayoutRes(formBuilder), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @NonNull FormBuilder formBuilder) {
        super.onViewCreated(view, formBuilder);
        bindViews();
    }

    private void bindViews() {
        // Must run inside onViewCreated, because FormBuilder later strips ids from the row's views
        // and a later lookup of btn1 would fail.
        button = findView(R.id.btn1);
    }

    protected int getLayoutRes(FormBuilder formBuilder) {
        // Any value other than the two constants, such as 0 or a negative number, falls through to
        // the plain form_button layout.
        switch(style) {
            case STYLE_BORDERLESS: return R.layout.form_button_borderless;
            case STYLE_OUTLINED: return R.layout.form_button_outlined;
            default: return R.layout.form_button;
        }
    }

    /**
     * button is bound in onViewCreated, so call this only after addRow.
     */
    public ButtonRow setText(String text) {

        button.setText(text);
        return this;
    }

}
