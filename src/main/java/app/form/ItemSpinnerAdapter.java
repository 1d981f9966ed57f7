/*
 * Spinner adapter that shows a list of SelectableItem titles, with a subtitle line when the layout
 * has text2, and can put an empty entry at position 0 that shifts every real item down by one.
 * Spinner calls getView for the closed view and getDropDownView for the open list; both fill in a
 * default layout on first use and share buildView, which handles recycling and the empty entry.
 * getItem, getCount and selectMatching all apply the same position offset, so positions passed to
 * the Spinner are adapter positions.
 */
package app.form;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenrirex.util.CollectionUtils;
import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.ObjectUtils;

import java.util.List;

public class ItemSpinnerAdapter<T extends SelectableItem> extends BaseAdapter implements SpinnerAdapter {

    private static final int defaultItemLayout = com.zenrirex.rblibv2.rbform.R.layout.form_simple_spinner_item_end_aligned;
	private static final int defaultDropDownLayout = com.zenrirex.rblibv2.rbform.R.layout.form_support_simple_spinner_dropdown_item;
	/**
	 * -1 means "use the default layout"; getView replaces it with the default on its first call.
	 */
	private int itemLayout = -1;
	private int dropDownLayout = -1;
	/**
	 * May be null, since the one-argument constructor accepts a null list; getItem then returns
	 * null.
	 */
	private List<T> items;
    /**
     * When true, adapter position p maps to items index p - 1; for example with three items
     * getCount is 4 and position 2 shows items.get(1).
     */
    private final boolean withEmptyItem;
    /**
     * Label for the empty entry in the closed spinner view only; null shows an empty string, and
     * the drop-down shows a blank view instead.
     */
    private String emptyLabel;
    /**
     * When set, text1 drops its single-line limit so long titles wrap.
     */
    private boolean multiLine;

    public ItemSpinnerAdapter(@Nullable List<T> items) {
        this(items, false);
    }

    public ItemSpinnerAdapter(List<T> items, boolean withEmptyItem) {
        this.items = items;
        this.withEmptyItem = withEmptyItem;
    }

    /**
     * Shared by getView and getDropDownView; layoutRes must contain android.R.id.text1, while
     * android.R.id.text2 is optional.
     */
    private View buildView(int position, View convertView, ViewGroup parent, int layoutRes, boolean isDropDown) {
        final boolean isEmptyView;
        // In the drop-down list the leading empty entry is a blank, tagged view
        if (withEmptyItem) {
            // A blank placeholder is recognised by its "emptyview" tag, since it has no text views
            // of its own.
            isEmptyView = convertView != null && ObjectUtils.equal(convertView.getTag(), "emptyview");
            if (position == 0 && isDropDown) {
                // A recycled placeholder can serve the drop-down empty entry as it is.
                if (isEmptyView) return convertView;
                convertView = new View(parent.getContext());
                convertView.setTag("emptyview");
                return convertView;
            } else if (isEmptyView)
                convertView = null;
        } else isEmptyView = false;
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        TextView text1 = convertView.findViewById(android.R.id.text1);
        TextView text2 = convertView.findViewById(android.R.id.text2);
        if (multiLine) {
            text1.setSingleLine(false);
            text1.setMaxLines(Integer.MAX_VALUE);
        }
        // Reached for position 0 only in the closed view, because the drop-down case returned
        // above.
        if (withEmptyItem && position == 0) {
            if (emptyLabel != null)
                text1.setText(emptyLabel);
            else
                text1.setText("");
            // text2 is hidden so a recycled row does not keep an earlier item's subtitle.
            if (text2 != null) {
                text2.setVisibility(View.GONE);
            }
        } else {
            T item = getItem(position);
            text1.setText(getItem(position).getTitle(parent.getContext()));
            if (text2 != null) {
                String subtitle = item.getSubtitle(parent.getContext());
                // The subtitle line is shown only for a non-empty subtitle and hidden otherwise,
                // again so recycled rows show no stale text.
                if (!TextUtils.isEmpty(subtitle)) {
                    text2.setVisibility(View.VISIBLE);
                    text2.setText(subtitle);
                } else
                    text2.setVisibility(View.GONE);
            }
        }
        return convertView;
	}

	/**
	 * Predicate that selectMatching tests against each real item.
	 */
	public interface ItemMatcher<T> {

	    boolean matches(T value);

    }

    /**
     * Scans from position 0 and selects the first matching item, returning true; the null empty
     * entry is skipped, a matcher exception is logged and the scan moves on, and false means
     * nothing matched and the selection is unchanged.
     */
    public boolean selectMatching(Spinner spinner, ItemMatcher<T> matcher) {
        for (int i = 0; i < this.getCount(); i++) {
            T item = this.getItem(i);
            if (item != null) {
                try {
                    if (matcher.matches(item)) {
                        // i is an adapter position, so it already includes the empty-entry offset
                        // the Spinner expects.
                        spinner.setSelection(i);
                        return true;
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }
        return false;
    }

    @Override
	public T getItem(int position) {
	    // The empty entry has no backing item, so callers must expect null at position 0.
	    if (withEmptyItem && position == 0) return null;
	    if (items == null) return null;
		return items.get(withEmptyItem ? position - 1 : position);
	}

	/**
	 * Returns this for chaining; passing -1 brings back the default layout on the next
	 * getDropDownView call.
	 */
	public ItemSpinnerAdapter<T> setDropDownLayout(int layoutResId) {
		this.dropDownLayout = layoutResId;
		return this;
	}

	public ItemSpinnerAdapter<T> setItemLayout(int layoutResId) {
		this.itemLayout = layoutResId;
		return this;
	}

	@Override
	public long getItemId(int position) {
		// The id is the adapter position itself, empty entry included.
		return position;
	}

	@Override
	public int getCount() {
	    int count = CollectionUtils.size(items);
		// The empty entry counts as one extra row ahead of the list.
		if (withEmptyItem) count++;
	    return count;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (dropDownLayout == -1)
			dropDownLayout = ItemSpinnerAdapter.defaultDropDownLayout;
		return buildView(position, convertView, parent, dropDownLayout, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (itemLayout == -1)
			itemLayout = ItemSpinnerAdapter.defaultItemLayout;
		return buildView(position, convertView, parent, itemLayout, false);
	}
}
