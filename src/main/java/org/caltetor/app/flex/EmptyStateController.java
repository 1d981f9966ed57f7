/*
 * Switches a RecyclerView and an empty-state panel from the fragment's layout, so that one of them
 * shows at a time. refresh() reads the adapter's item count and calls showEmpty() or showList().
 * Each of those sets the visibility of both views, so the two can never show together. setButton()
 * fills in the panel's button text and click listener separately from this switching.
 */
package org.caltetor.app.flex;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fragment.TransitionFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.caltetor.app.R;

public class EmptyStateController {
    private final LinearLayout emptyView;
    private final Button button;
    private final RecyclerView recyclerView;

    public EmptyStateController(TransitionFragment fragment, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        emptyView = fragment.findView(R.id.linear_layout);
        button = fragment.findView(R.id.btn_2);
    }

    /**
     * Null or empty text sets the view to GONE, so it takes no layout space. Any other text makes
     * it VISIBLE.
     */
    private void setTextOrHide(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * A null listener leaves the button's previous listener in place. Only the text and visibility
     * change.
     */
    public void setButton(String text, View.OnClickListener clickListener) {
        setTextOrHide(button, text);
        if (clickListener != null) {
            button.setOnClickListener(clickListener);
        }
    }

    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * For a FlexibleAdapter this uses the main item count, which leaves out scrollable headers and
     * footers. A list that holds only such rows (for example one progress footer) counts as 0 and
     * shows the empty panel.
     */
    public void refresh() {
        // null safe
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // With no adapter attached, count stays 0 and the empty panel is shown.
        int count = 0;
        if (adapter != null) {
            if (adapter instanceof FlexibleAdapter) {
                count = ((FlexibleAdapter) adapter).getMainItemCount();
            } else {
                count = adapter.getItemCount();
            }
        }
        if (count == 0) {
            showEmpty();
        } else {
            showList();
        }
    }
}
