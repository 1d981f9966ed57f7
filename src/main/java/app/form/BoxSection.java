/*
 * Inflates a boxed section layout and exposes its inner layContent LinearLayout as the container
 * that FormBuilder.addRow fills while this section is current.
 */
package app.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenrirex.rblibv2.rbform.R;

public class BoxSection extends FormSection {

    private LinearLayout content;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, FormBuilder builder) {
        return inflater.inflate(R.layout.form_section_box, container, false);
    }

    @Override
    public void onViewCreated(FormBuilder builder, View view) {
        super.onViewCreated(builder, view);
        // Cached here because FormBuilder clears every id in the section's view tree on a posted
        // pass after this returns, and findView would no longer find it after that.
        content = findView(R.id.layContent);
    }

    @Override
    public LinearLayout getContentLayout() {
        return content;
    }

    /**
     * Requires onViewCreated to have run; keeps the left, right and bottom padding and replaces
     * only the top, in pixels.
     */
    public BoxSection setPaddingTop(int padding) {
        content.setPadding(content.getPaddingLeft(), padding, content.getPaddingRight(), content.getPaddingBottom());
        return this;
    }

}
