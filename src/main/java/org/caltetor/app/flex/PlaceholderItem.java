/*
 * Row with no data that only inflates item_placeholder. equals returns false for every argument,
 * including the item itself, so no two placeholders ever compare equal. hashCode is not overridden
 * here.
 */
package org.caltetor.app.flex;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

import org.caltetor.app.R;

public class PlaceholderItem extends AbstractFlexibleItem<PlaceholderItem.PlaceholderHolder> {

    @Override public PlaceholderHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new PlaceholderHolder(view, adapter);
    }

    /**
     * There is nothing to bind, because the layout is static and the holder keeps no view
     * references.
     */
    @Override public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, PlaceholderHolder holder, int position, List<Object> payloads) {

    }

    static class PlaceholderHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        PlaceholderHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }

    @Override public int getLayoutRes() {
        return R.layout.item_placeholder;
    }

    @Override public boolean equals(Object o) {
        return false;
    }
}
