/*
 * Row in the select list wrapping one SelectableItem, or null for the "no choice" entry. The
 * constructor caches the upper-cased title for filtering and its first character, which serves as
 * bubble text and decides header grouping in SelectFragment. Each bind sets the row's click
 * listener to this item, and a click passes the wrapped item to SelectFragment.selectItem.
 * Equality and hashing follow the item's key.
 */
package app.form.select.item;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.form.SelectableItem;
import app.form.select.SelectFragment;

import com.zenrirex.rblibv2.rbform.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public class SelectItem<T extends SelectableItem> extends AbstractFlexibleItem<SelectItem.SelectItemHolder<T>> implements View.OnClickListener, IFilterable<String> {

    private final T item;
    /**
     * The fragment's context is read in the constructor, so rows must be built while it has one,
     * as in its onViewCreated.
     */
    private final SelectFragment<T> listener;
    /**
     * For example the title "Banana" gives fullLabel "BANANA" and initial "B".
     */
    private final String fullLabel;
    private final String initial;

    public SelectItem(@Nullable T item, SelectFragment<T> listener) {
        this.item = item;
        this.listener = listener;
        // The empty entry uses "-" for both values, matching the "-" header the fragment adds for
        // it.
        if (item == null) {
            fullLabel = "-";
            initial = "-";
        } else {
            fullLabel = item.getTitle(this.listener.getContext()).toUpperCase();
            initial = fullLabel.substring(0, 1);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.flex_item_full_screen_select;
    }

    @Override
    public boolean equals(Object o) {
        // Rows whose items share a key are equal, because hashCode returns the key's hash.
        return o instanceof SelectItem && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // A null item falls back to the superclass hash.
        return item == null ? super.hashCode() : item.getKey().hashCode();
    }

    @Override
    public String getBubbleText(int sectionChar) {
        return initial;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) listener.selectItem(item);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> abFlexibleAdapter, SelectItemHolder<T> holder, int position, List<Object> list) {
        holder.bindItem(item);
        // Set on every bind because holders are recycled across rows, and the listener must point
        // at the row now bound.
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public SelectItemHolder<T> createViewHolder(View view, FlexibleAdapter<IFlexible> abFlexibleAdapter) {
        return new SelectItemHolder(view, abFlexibleAdapter);
    }

    @Override
    public boolean filter(String s) {
        if (s == null) return true;
        // Both sides are upper-cased, so "an" matches "BANANA"; the empty entry's "-" matches only
        // filters that occur in "-".
        return fullLabel != null && fullLabel.contains(s.toUpperCase());
    }

    public static class SelectItemHolder<T extends SelectableItem> extends BaseItemHolder {

        TextView labelView;

        public SelectItemHolder(View view, FlexibleAdapter abFlexibleAdapter) {
            super(view, abFlexibleAdapter);
            bindViews();
        }

        private void bindViews() {
            labelView = findView(R.id.tvLabel);
        }

        /**
         * Shows the title as returned, not the upper-cased fullLabel, so display case is kept.
         */
        public void bindItem(T item) {
            if (item == null)
                labelView.setText("-");
            else
                labelView.setText(item.getTitle(getItemContext()));
        }

    }

}
