/*
 * Section header row in the select list that shows a fixed text. Its equality and hash come from
 * that text, and its bubble text is the same text, which feeds the fast scroller. Its filter only
 * accepts a null filter string.
 */
package app.form.select.item;

import android.view.View;
import android.widget.TextView;

import com.zenrirex.rblibv2.rbform.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public class HeaderItem extends AbstractHeaderItem<HeaderItem.HeaderHolder> implements IFilterable<String> {

    private final String headerText;

    public HeaderItem(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.flex_item_full_screen_select_header;
    }

    @Override
    public boolean equals(Object o) {
        // Two headers with the same text are equal, because the check compares hashes of
        // headerText.
        return o instanceof HeaderItem && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return headerText.hashCode();
    }

    @Override
    public String getBubbleText(int sectionChar) {
        // The section number is ignored; the header text itself is the bubble label.
        return headerText;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> abFlexibleAdapter, HeaderHolder holder, int position, List<Object> list) {
        holder.bindText(headerText);
    }

    @Override
    public HeaderHolder createViewHolder(View view, FlexibleAdapter<IFlexible> abFlexibleAdapter) {
        return new HeaderHolder(view, abFlexibleAdapter);
    }

    @Override
    public boolean filter(String s) {
        // Returns true only for a null filter string, so any non-null search text filters headers
        // out while item rows are matched.
        return s == null;
    }

    public static class HeaderHolder extends BaseItemHolder {

        TextView labelView;

        public HeaderHolder(View view, FlexibleAdapter abFlexibleAdapter) {
            // true is the header flag of the three-argument BaseItemHolder constructor.
            super(view, abFlexibleAdapter, true);
            bindViews();
        }

        private void bindViews() {
            labelView = findView(R.id.tvLabel);
        }

        public void bindText(String text) {
            labelView.setText(text);
        }

    }

}
