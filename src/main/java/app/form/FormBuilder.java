/*
 * Builds a form inside a FormLayout one call at a time. Each added section becomes current, and
 * addRow fills its content layout until clearSection or the next addSection; with no current
 * section, rows go into the root layout. Every add inflates the view, attaches it, binds it, calls
 * onViewCreated, then posts a pass that strips ids from the new view tree.
 */
package app.form;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zenrirex.widget.FormLayout;

import java.util.ArrayList;

public class FormBuilder {

    /**
     * Marks an existing view so new views can be inserted before or after it.
     */
    public static class Anchor {
        private View view;
        private boolean afterAnchor;
    }

    private final FormLayout layout;
    private FormSection currentSection;
    private ArrayList<FormSection> sections = new ArrayList<>();
    private ArrayList<FormRow> rows = new ArrayList<>();
    private Anchor anchor;

    public FormBuilder(FormLayout layout) {
        this.layout = layout;
    }

    /**
     * An anchor found at child 2 gives index 2, or 3 with afterAnchor; the loop has no break, so
     * the last match decides. Without an anchor, or when the anchor isn't a child, the view is
     * appended.
     */
    private View addToGroup(View view, ViewGroup group) {
        Integer index = null;
        if(anchor != null) {
            for(int i = 0; i < group.getChildCount(); i++) {
                if(group.getChildAt(i).equals(anchor.view)) {
                    index = anchor.afterAnchor ? i + 1 : i;
                }
            }
        }

        if(index != null) {
            group.addView(view, index);
        } else {
            group.addView(view);
        }
        return view;
    }

    /**
     * Clears the id of the view and all its descendants. With defer, the work is posted to the
     * view's queue, so ids still resolve for the rest of the add call; rows and sections must
     * therefore cache child views in onViewCreated.
     */
    private void clearIds(View view, boolean defer) {
        if(defer) {
            view.post(() -> clearIds(view, false));
        } else {
            view.setId(View.NO_ID);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    clearIds(((ViewGroup) view).getChildAt(i), false);
                }
            }
        }
    }

    public <T extends FormRow> T addRow(T row) {
        ViewGroup parent = currentSection == null ? layout : currentSection.getContentLayout();
        if(anchor != null) {
            // An anchor overrides the section choice, and the row joins the anchor view's parent.
            parent = (ViewGroup) anchor.view.getParent();
        }
        View view = row.createView(LayoutInflater.from(parent.getContext()), parent, this);
        addToGroup(view, parent);
        // Must come before onViewCreated, because findView and getContext use the view stored
        // here. It also records the current section.
        row.bindToForm(view, this);
        row.onViewCreated(view, this);
        clearIds(view, true);
        rows.add(row);
        return row;
    }

    public <T extends FormSection> T addSection(T section) {
        View view = section.createView(LayoutInflater.from(layout.getContext()), layout, this);
        addToGroup(view, layout);
        section.bindToForm(this, view);
        section.onViewCreated(this, view);
        sections.add(section);
        // Set after the section's own setup so that later rows land inside it.
        currentSection = section;
        clearIds(view, true);
        return section;
    }

    public ButtonRow addBorderlessButton() {
        ButtonRow row = new ButtonRow(ButtonRow.STYLE_BORDERLESS);
        addRow(row);
        return row;
    }

    public ButtonRow addButton() {
        ButtonRow row = new ButtonRow();
        addRow(row);
        return row;
    }

    public TextInputRow addTextInput() {
        TextInputRow row = new TextInputRow();
        addRow(row);
        return row;
    }

    public LabeledEditTextRow addLabeledTextInput() {
        LabeledEditTextRow row = new LabeledEditTextRow();
        addRow(row);
        return row;
    }

    public SwitchRow addSwitch() {
        SwitchRow row = new SwitchRow();
        addRow(row);
        return row;
    }

    public TextRow addTitleRow() {
        TextRow row = new TextRow(true);
        addRow(row);
        return row;
    }

    public FormBuilder clearSection() {
        currentSection = null;
        return this;
    }

    @Nullable
    public FormSection getCurrentSection() {
        return currentSection;
    }

    /**
     * @param title Add a section with a title.
     */
    public LabeledSection addLabeledSection(@Nullable CharSequence title) {
        // Null and empty titles both give an unlabeled section; a title is set only after
        // addSection has bound the label view.
        boolean labeled = !TextUtils.isEmpty(title);
        LabeledSection section = new LabeledSection(labeled);
        addSection(section);
        if(labeled) {
            section.setLabel(title);
        }
        return section;
    }

    public BoxSection addBoxSection() {
        BoxSection section = new BoxSection();
        addSection(section);
        return section;
    }



}
