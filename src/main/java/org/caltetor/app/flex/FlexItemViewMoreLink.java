/*
 * Row holding one button, whose text and click listener are set through chained setters before
 * binding. The constructor's label is used only for equals and hashCode and is never shown. The
 * button shows buttonText, or the view_more string when buttonText is null.
 */
package org.caltetor.app.flex;

import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

import org.caltetor.app.R;

public class FlexItemViewMoreLink extends AbstractFlexibleItem<FlexItemViewMoreLink.Holder> {

    private String buttonText;
    private View.OnClickListener clickListener;
    private final String label;

    public FlexItemViewMoreLink(String label) {
        this.label = label;
    }

    @Override public boolean equals(Object o) {
        return o instanceof FlexItemViewMoreLink && o.hashCode() == hashCode();
    }

    @Override public int hashCode() {
        // label must be non-null, or hashCode and equals throw NullPointerException.
        return label.hashCode();
    }

    @Override public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, Holder holder, int position, List<Object> payloads) {
        // The listener and the text are both set on every bind, so a recycled button shows this
        // item's values rather than an earlier item's.
        holder.btnViewMore.setOnClickListener(clickListener);
        if (buttonText != null) {
            holder.btnViewMore.setText(buttonText);
        } else {
            holder.btnViewMore.setText(R.string.view_more);
        }
    }

    @Override public Holder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new Holder(view, adapter);
    }

    public FlexItemViewMoreLink setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override public int getLayoutRes() {
        return R.layout.item_view_more_link;
    }

    public FlexItemViewMoreLink setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    static class Holder extends eu.davidea.viewholders.FlexibleViewHolder {
        @BindView(R.id.btnViewMore) Button btnViewMore;

        Holder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }
    }
}
