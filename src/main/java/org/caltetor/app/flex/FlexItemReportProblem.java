/*
 * Shows a single clickable row with an underlined title in a FlexibleAdapter list. Identity comes
 * from the title text. The listener given to setClickListener is attached to the row's content
 * view on each bind. The row survives filtering only while no filter string is active.
 */
package org.caltetor.app.flex;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrirex.rblibv2.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class FlexItemReportProblem extends AbstractFlexibleItem<FlexItemReportProblem.Holder> implements IFilterable<String> {
    private final String title;
    private View.OnClickListener clickListener;

    public FlexItemReportProblem(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object inObject) {
        // Two rows with the same title are equal.
        return inObject instanceof FlexItemReportProblem && inObject.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // Throws if the title passed to the constructor was null.
        return title.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, Holder holder, int position, List<Object> payloads) {
        holder.bind(title);
        // Set on every bind, so a listener changed after creation applies at the next bind, and a
        // null listener clears any earlier one.
        holder.getContentView().setOnClickListener(clickListener);
    }

    @Override
    public Holder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new Holder(view, adapter);
    }

    public FlexItemReportProblem setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public int getLayoutRes() {
        // The layout comes from the app's R, while the view id comes from the library's R.
        return org.caltetor.app.R.layout.item_report_problem;
    }

    @Override
    public boolean filter(String filter) {
        // Any non-null filter, even an empty one, hides this row, so it appears only in the
        // unfiltered list.
        return filter == null;
    }

    static class Holder extends FlexibleViewHolder {
        @BindView(R.id.textView1)
        TextView textView1;

        Holder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
            // The underline flag is added once at creation, and the TextView keeps it across
            // rebinds because only the text changes in bind.
            textView1.setPaintFlags(textView1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        void bind(String title) {
            textView1.setText(title);
        }
    }
}
