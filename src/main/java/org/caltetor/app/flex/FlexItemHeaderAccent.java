/*
 * List header item with a title and an optional subtitle. The adapter builds a Holder bound to
 * both text views, and each bind writes the title and hides the subtitle view when the subtitle is
 * empty. Identity comes from the title and subtitle joined together.
 */
package org.caltetor.app.flex;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public class FlexItemHeaderAccent extends AbstractHeaderItem<FlexItemHeaderAccent.Holder> {

    private final String title, subtitle;

    public FlexItemHeaderAccent(String title) {
        this.title = title;
        // One-argument headers keep a null subtitle, which the holder treats as empty and hides.
        subtitle = null;
    }

    public FlexItemHeaderAccent(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
    @Override
    public boolean equals(Object o) {
        return o instanceof FlexItemHeaderAccent && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // String concatenation turns a null subtitle into the text null, so new
        // FlexItemHeaderAccent("A") hashes "Anull" while ("A", "") hashes "A", and equality
        // follows these hashes.
        return (title + subtitle).hashCode();
    }

    @Override
    public int getLayoutRes() {
        return org.caltetor.app.R.layout.item_header_accent;
    }

    @Override
    public Holder createViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter<IFlexible> adapter) {
        return new Holder(view, adapter);
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter<IFlexible> adapter, Holder holder, int position, List<Object> list) {
        holder.bindTexts(title, subtitle);
    }

    static class Holder extends eu.davidea.viewholders.FlexibleViewHolder {
        @BindView(com.zenrirex.rblibv2.R.id.textView1) TextView textView1;
        @BindView(org.caltetor.app.R.id.textView2) TextView textView2;

        Holder(View v, eu.davidea.flexibleadapter.FlexibleAdapter fa) {
            super(v, fa);
            ButterKnife.bind(this, v);
        }

        void bindTexts(String text1, String text2) {
            textView1.setText(text1);
            // Visibility is set in both branches because a recycled holder may still carry the
            // other state from a previous item.
            if(TextUtils.isEmpty(text2)) {
                textView2.setVisibility(View.GONE);
            } else {
                textView2.setVisibility(View.VISIBLE);
                textView2.setText(text2);
            }
        }


    }
}
