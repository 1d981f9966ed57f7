/*
 * A labeled row for choosing one item from a list. Clicking it opens a SelectFragment with the
 * items, title, theme, current index and allowNone flag. The fragment calls onSelected, which
 * turns the item into an index, refreshes the shown title and notifies the listener. selectedIndex
 * is null before any choice and -1 for an empty choice; both show empty text.
 */
package app.form;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.form.select.SelectFragment;

import com.zenrirex.rblibv2.rbform.R;
import com.zenrirex.util.CollectionUtils;
import com.zenrirex.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;

public class PickerRow<T extends SelectableItem> extends LabeledTextRow implements SelectFragment.SelectListener<T> {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(int position, @Nullable T item);
    }

    private ArrayList<T> items;
    /**
     * Null means never set, and -1 means nothing selected.
     */
    private Integer selectedIndex = null;
    private String title;
    private OnItemSelectedListener<T> listener;
    private boolean sorted;
    private boolean allowNone;
    private int themeRes = R.style.Theme_RBLib_Light;
    private AppCompatActivity activity;

    public PickerRow(AppCompatActivity activity) {
        this.activity = activity;
    }

    private void updateLabel() {
        T item = findSelected();
        if(item != null) {
            content.setText(item.getTitle(getContext()));
        } else {
            content.setText("");
        }
    }

    private T findSelected() {
        // Null, -1, a null list and an empty list all count as no selection, so the list is not
        // indexed in those cases.
        if(selectedIndex == null || selectedIndex == -1 || items == null || items.size() == 0) {
            return null;
        } else {
            return items.get(selectedIndex);
        }
    }

    public PickerRow<T> setAllowNone(boolean allowNone) {
        this.allowNone = allowNone;
        return this;
    }

    public PickerRow<T> setItems(@Nullable ArrayList<T> items, boolean sorted) {
        this.items = items;
        this.sorted = false;
        if(sorted && items != null) {
            this.sorted = true;
            // Sorts the caller's list in place by upper-cased title, so "apple" and "Banana"
            // compare as APPLE and BANANA. Titles need getContext, so the row must already be
            // added.
            Collections.sort(items, (a, b) -> a.getTitle(getContext()).toUpperCase().compareTo(b.getTitle(getContext()).toUpperCase()));
        }
        // A selected index belongs to the old list, so the new list starts with nothing selected.
        if(selectedIndex != null) {
            // Clears the selection without notifying the listener, and only when an index had been
            // set before.
            selectIndexAndNotify(-1, false);
        }
        return this;
    }

    public PickerRow<T> setTheme(int themeRes) {
        this.themeRes = themeRes;
        return this;
    }

    public PickerRow<T> setTitle(String title) {
        this.title = title;
        super.setLabel(title);
        return this;
    }


    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    public void selectIndex(int index) {
        selectIndexAndNotify(index, true);
    }

    public void selectIndexAndNotify(int index, boolean notify) {
        selectedIndex = index;
        updateLabel();
        if(notify && this.listener != null) {
            // For -1 the listener gets a null item.
            this.listener.onItemSelected(selectedIndex, findSelected());
        }
    }

    public PickerRow<T> setChevronShown(boolean shown) {
        super.setChevronVisible(shown);
        return this;
    }

    @Override
    public void onSelected(@Nullable T item) {
        if(item == null) {
            // A null pick clears the selection when allowNone is set, and otherwise falls back to
            // the first item.
            selectIndex(allowNone ? -1 : 0);
        } else {
            // Matches by equality against the current list and selects whatever index
            // CollectionUtils.indexOf returns.
            selectIndex(CollectionUtils.indexOf(items, t -> ObjectUtils.equal(item, t)));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @NonNull FormBuilder builder) {
        super.onViewCreated(view, builder);
        // Goes through the override below down to LabeledTextRow.setChevronVisible, so the caret
        // image is shown.
        setCaretStyle(true);
        this.setOnClickListener(v -> {
            SelectFragment<T> fragment = new SelectFragment<>();
            fragment.show(activity, this.title, items, themeRes, sorted, selectedIndex, allowNone, this);
        });
    }

    @Override
    public LabeledTextRow setChevronVisible(boolean visible) {
        // setChevronShown calls the superclass version directly; if it called
        // this.setChevronVisible instead, the two methods would recurse.
        setChevronShown(visible);
        return this;
    }

    /**
     * Selects the first item whose key equals id and returns true. A null id, a null list or no
     * match returns false and leaves the selection unchanged.
     */
    public boolean selectByKey(String id, boolean notify) {
        if(items != null && id != null) {
            for (int i = 0; i < itemCount(); i++) {
                T item = getItemAt(i);
                if (item != null && ObjectUtils.equal(item.getKey(), id)) {
                    selectIndexAndNotify(i, notify);
                    return true;
                }
            }
        }

        return false;
    }

    public int itemCount() {
        return CollectionUtils.size(items);
    }

    public T getItemAt(int index) {
        return items == null ? null : items.get(index);
    }

    public T getItem(int index) {
        return getItemAt(index);
    }

    @Nullable
    public T getSelectedItem() {
        return getSelectedItemOrNull(false);
    }

    @Nullable
    public T getSelectedItemOrNull(boolean ignoreVisibility) {
        // A hidden row, or a row in a hidden section, reports no selection unless ignoreVisibility
        // is set.
        if(!ignoreVisibility && !isEffectivelyVisible()) {
            return null;
        }
        return findSelected();
    }

}
