/*
 * Single-TextView row for a filter suggestion, built either from a search facet or from a plain
 * title with a selected flag. When a facet is set it takes precedence: its label is shown, with
 * the count in parentheses when present, and its id drives equality. Without a facet, the title is
 * shown and hashed. selected is stored but not read by this class.
 */
package org.caltetor.app.flex;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

import org.caltetor.app.web.link.SearchResponse;

import org.caltetor.app.R;

public class SuggestionItem extends AbstractFlexibleItem<SuggestionItem.SuggestionHolder> {

    public SearchResponse.FacetItem item;
    public String title;
    public boolean selected;

    public SuggestionItem(String title, boolean selected) {
        this.title = title;
        this.selected = selected;
    }

    public SuggestionItem(SearchResponse.FacetItem item) {
        this.item = item;
    }

    @Override public boolean equals(Object o) {
        return o instanceof SuggestionItem && hashCode() == o.hashCode();
    }

    @Override public int hashCode() {
        // A facet with a null id, or a missing facet with a null title, makes hashCode and equals
        // throw NullPointerException.
        return (item == null ? title : item.id).hashCode();
    }

    @Override public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, SuggestionHolder holder, int position, List<Object> payloads) {
        if (item != null) {
            // Example: label "Books" with count 12 shows "Books (12)", while a null count shows
            // just "Books".
            if (item.count != null) {
                ((TextView) holder.itemView).setText(String.format("%s (%s)", item.label, item.count));
            } else {
                ((TextView) holder.itemView).setText(item.label);
            }
        } else {
            ((TextView) holder.itemView).setText(title);
        }
    }

    @Override public SuggestionHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new SuggestionHolder(view, adapter);
    }

    /**
     * The layout root must be a TextView, because bindViewHolder casts itemView directly. No child
     * views are bound.
     */
    static class SuggestionHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        SuggestionHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }

    @Override public int getLayoutRes() {
        return R.layout.item_filter_suggestion;
    }
}
