/*
 * List item showing an optional label above an optional body text, which may be rendered as HTML
 * with tappable links. The adapter builds a Holder bound to both views, and each bind hides
 * whichever text is empty. Identity is fixed at construction from the label's hash.
 */
package org.caltetor.app.flex;

import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;
import java.util.UUID;

public class FlexItemLabeledText  extends AbstractFlexibleItem<FlexItemLabeledText.Holder> {

    private final String label;
    private final String text;
    /**
     * Computed once, so the identity stays the same for the item's whole lifetime, even in the
     * random case.
     */
    private final int hashValue;
    private boolean html;

    public FlexItemLabeledText(String label, String text) {
        this.label = label;
        this.text = text;
        // Items without a label get a random identity so they never compare equal.
        hashValue = (label == null) ? UUID.randomUUID().toString().hashCode() : label.hashCode();
    }

    /**
     * Returns this so the call can be chained onto the constructor; it takes effect on the next
     * bind.
     */
    public FlexItemLabeledText setHtml(boolean html) {
        this.html = html;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Items with the same label count as equal whatever their text, since only the label feeds
        // the hash.
        return o instanceof FlexItemLabeledText && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return hashValue;
    }

    @Override
    public int getLayoutRes() {
        return org.caltetor.app.R.layout.item_labeled_text;
    }

    @Override
    public Holder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new Holder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, Holder holder, int position, List<Object> list) {
        holder.bindTexts(label, text, html);
    }

    static class Holder extends eu.davidea.viewholders.FlexibleViewHolder {
        @BindView(com.zenrirex.rblibv2.R.id.textView1) TextView textView1;
        @BindView(org.caltetor.app.R.id.textView2) TextView textView2;

        Holder(View v, FlexibleAdapter fa) {
            super(v, fa);
            ButterKnife.bind(this, v);
        }

        void bindTexts(String text1, String text2, boolean html) {
            // Each view's visibility is set both ways, so a recycled row never keeps the previous
            // item's state.
            if(TextUtils.isEmpty(text1)) {
                textView1.setVisibility(View.GONE);
            } else {
                textView1.setVisibility(View.VISIBLE);
                textView1.setText(text1);
            }

            if(TextUtils.isEmpty(text2)) {
                textView2.setVisibility(View.GONE);
            } else {
                textView2.setVisibility(View.VISIBLE);
                if(html) {
                    // HTML is parsed into styled spans, and the link movement method makes its
                    // links respond to taps.
                    textView2.setText(Html.fromHtml(text2));
                    textView2.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    textView2.setText(text2);
                }
            }
        }
    }
}
