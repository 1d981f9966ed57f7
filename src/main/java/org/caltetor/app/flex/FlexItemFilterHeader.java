/*
 * List header item that shows a single label. The adapter inflates its layout and builds a Holder
 * whose label view is bound on creation, and every bind writes the label. Identity rests on the
 * label's hash.
 */
package org.caltetor.app.flex;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public class FlexItemFilterHeader extends AbstractHeaderItem<FlexItemFilterHeader.Holder> {

    private final String label;

    public FlexItemFilterHeader(String label) {
        this.label = label;
    }


    /**
     * Equality compares hash codes only, so any two headers whose labels hash alike, such as
     * identical labels, count as the same item.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FlexItemFilterHeader && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // A null label would throw here, so a label is required.
        return label.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return org.caltetor.app.R.layout.item_filter_header;
    }

    @Override
    public Holder createViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter<IFlexible> adapter) {
        return new Holder(view, adapter);
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter<IFlexible> adapter,
                               Holder holder, int position,
                               List<Object> list) {
        holder.bindLabel(label);
    }


    static class Holder extends eu.davidea.viewholders.FlexibleViewHolder {

        @BindView(org.caltetor.app.R.id.tvLabel) TextView tvLabel;

        Holder(View v, eu.davidea.flexibleadapter.FlexibleAdapter fa) {
            super(v, fa);
            // Binding here fills tvLabel before any bindLabel call can reach it.
            ButterKnife.bind(this, v);
        }


        void bindLabel(String label) {
            tvLabel.setText(label);
        }
    }
}
