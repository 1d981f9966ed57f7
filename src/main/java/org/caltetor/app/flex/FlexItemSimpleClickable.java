/*
 * List row for a FlexibleAdapter with a title and two optional subtitles, filtered by search text
 * across all three. Callers pass the title to the constructor and chain setSubtitle, setSubtitle2
 * and setClickListener. bindViewHolder then pushes those values into the Holder, which hides each
 * subtitle view whose text is empty. Equality comes from the hash of the three texts joined
 * together.
 */
package org.caltetor.app.flex;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public class FlexItemSimpleClickable extends AbstractFlexibleItem<FlexItemSimpleClickable.Holder> implements IFilterable<String> {

    private final String title;
    private String subtitle;
    private String subtitle2;
    private View.OnClickListener clickListener;

    public FlexItemSimpleClickable(String label) {
        title = label;
    }

    /**
     * Items are equal when the hashes of their joined texts match. The click listener is ignored,
     * so rows with the same texts but different click handling compare equal.
     */
    @Override public boolean equals(Object o) {
        return o instanceof FlexItemSimpleClickable && o.hashCode() == hashCode();
    }

    @Override public int hashCode() {
        // A null field joins as the word "null", so a missing subtitle still hashes without error.
        // There is no separator, so "ab"+"c" and "a"+"bc" give the same string and the same hash.
        return (title + subtitle + subtitle2).hashCode();
    }

    @Override public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, Holder holder, int position, List<Object> payloads) {
        holder.bindText(title, subtitle, subtitle2);
        // The listener is set on every bind because holders are recycled. A null listener clears
        // the one a previous item left on the view.
        holder.getContentView().setOnClickListener(clickListener);
    }

    @Override public Holder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new Holder(view, adapter);
    }

    @Override public int getLayoutRes() {
        return org.caltetor.app.R.layout.row_browse_item;
    }

    /**
     * Checks title, subtitle and subtitle2 in that order for a case-insensitive substring match,
     * and a null constraint matches every item. Example: constraint "MAR" matches subtitle
     * "Summary" through "mar". An empty constraint matches any item with at least one non-null
     * text.
     */
    @Override public boolean filter(String constraint) {
        if (constraint == null) {
            return true;
        }
        if (title != null && title.toLowerCase().contains(constraint.toLowerCase())) {
            return true;
        }
        if (subtitle != null && subtitle.toLowerCase().contains(constraint.toLowerCase())) {
            return true;
        }
        if (subtitle2 != null && subtitle2.toLowerCase().contains(constraint.toLowerCase())) {
            return true;
        }
        return false;
    }

    static class Holder extends eu.davidea.viewholders.FlexibleViewHolder {
        @BindView(com.zenrirex.rblibv2.R.id.textView1) TextView textView1;
        @BindView(org.caltetor.app.R.id.textView2) TextView textView2;
        @BindView(org.caltetor.app.R.id.textView3) TextView textView3;
        @BindView(org.caltetor.app.R.id.ivChevron) ImageView ivChevron;

        Holder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        /**
         * text1 is always set. Each subtitle view is set back to VISIBLE when its text is
         * non-empty, because a recycled view may have been hidden for an earlier item.
         */
        void bindText(String text1, String text2, String text3) {
            textView1.setText(text1);
            if (TextUtils.isEmpty(text2)) {
                textView2.setVisibility(View.GONE);
            } else {
                textView2.setVisibility(View.VISIBLE);
                textView2.setText(text2);
            }

            if (TextUtils.isEmpty(text3)) {
                textView3.setVisibility(View.GONE);
            } else {
                textView3.setVisibility(View.VISIBLE);
                textView3.setText(text3);
            }
        }
    }

    public FlexItemSimpleClickable setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public FlexItemSimpleClickable setSubtitle(String text) {
        subtitle = text;
        return this;
    }

    public FlexItemSimpleClickable setSubtitle2(String text) {
        subtitle2 = text;
        return this;
    }
}
