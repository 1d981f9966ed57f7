/*
 * Full-screen dialog that lists items, lets the user filter them by typing, and can group them
 * under letter headers. show stores the title, items, options and listener in fields and then
 * shows the dialog. onViewCreated reads those fields to build a flat list of header and item rows,
 * sets up the adapter and fast scroller, and scrolls to the initial item. A click on a row calls
 * selectItem, which reports the item, or null for the empty option, to the listener and then
 * closes the dialog.
 */
package app.form.select;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.form.SelectableItem;
import app.form.select.item.HeaderItem;
import app.form.select.item.SelectItem;
import app.fragment.BaseDialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.zenrirex.rblibv2.rbform.R;
import com.zenrirex.util.CollectionUtils;
import com.zenrirex.util.ObjectUtils;
import com.zenrirex.util.Utils;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

public class SelectFragment<T extends SelectableItem> extends BaseDialogFragment {

    Toolbar toolbar;
    TextInputEditText searchField;
    RecyclerView recyclerView;
    FastScroller fastScroller;

    /**
     * Created in onViewCreated; the search watcher checks it for null before filtering.
     */
    private SelectAdapter adapter;
    private String title;
    private ArrayList<T> items;
    private boolean showHeaders;
    /**
     * Index into items, not an adapter position; null means no initial scroll.
     */
    private Integer initialPosition;
    /**
     * Adds a leading row whose item is null, so choosing it reports null to the listener.
     */
    private boolean hasEmptyOption;

    public interface SelectListener<T extends SelectableItem> {

        void onSelected(@Nullable T item);

    }

    private SelectListener<T> listener;

    private void bindViews() {
        toolbar = findView(R.id.rbform_toolbar);
        searchField = findView(R.id.rbform_etSearchQuery);
        recyclerView = findView(R.id.rbform_recyclerView);
        fastScroller = findView(R.id.rbform_fastScroller);
    }

    /**
     * Called by SelectItem clicks; the listener runs before dismiss.
     */
    public void selectItem(T item) {
        if (listener != null) listener.onSelected(item);
        dismiss();
    }

    /**
     * Use this instead of a plain show, because onViewCreated reads the fields set here, so they
     * must be assigned before super.show.
     */
    public void show(AppCompatActivity activity,
                     String title,
                     ArrayList<T> items,
                     int styleResId,
                     boolean showHeaders,
                     Integer initialPosition,
                     boolean hasEmptyOption,
                     @Nullable SelectListener<T> listener) {
        this.items = items;
        this.title = title;
        this.listener = listener;
        this.showHeaders = showHeaders;
        this.initialPosition = initialPosition;
        this.hasEmptyOption = hasEmptyOption;
        setFullscreenMode(BaseDialogFragment.FullscreenMode.ALWAYS_FULLSCREEN);
        setDialogTheme(styleResId);
        super.show(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d_fragment_full_screen_select, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setWindowAnimations(R.style.WindowAnimationsSlideUpDown);
        bindViews();
        searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rbform_ic_search_gray_24dp, 0, 0, 0);
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(v -> dismiss());
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        ArrayList<IFlexible> adapterItems = new ArrayList<>();
        String lastHeader = null;
        // The empty option gets the header "-", which matches its own bubble text "-", so it is
        // not given a second header.
        if (hasEmptyOption) {
            if (showHeaders)
                adapterItems.add(new HeaderItem((lastHeader = "-")));
            adapterItems.add(new SelectItem<T>(null, this));
        }
        // Adapter position of the initially selected item, including headers
        Integer scrollToPosition = null;
        // A header is added each time an item's initial differs from the previous one, so grouping
        // depends on input order; for titles apple, avocado, banana the rows are A, apple,
        // avocado, B, banana.
        for (int i = 0; i < CollectionUtils.size(items); i++) {
            SelectItem selectItem = new SelectItem<>(items.get(i), this);
            if (showHeaders) {
                if (!ObjectUtils.equal(lastHeader, selectItem.getBubbleText(0)))
                    adapterItems.add(new HeaderItem((lastHeader = selectItem.getBubbleText(0))));
            }
            // Recorded after any header is added, so it points at the item row; in the example
            // above initialPosition 2 gives scrollToPosition 4.
            if (initialPosition != null && i == initialPosition)
                scrollToPosition = adapterItems.size();
            adapterItems.add(selectItem);
        }
        adapter = new SelectAdapter(adapterItems);
        // Headers are shown from the start and stay pinned at the top while scrolling, with no
        // shadow.
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setStickyHeaders(true);
        adapter.setStickyHeaderElevation(0);
        recyclerView.setAdapter(adapter);
        if (scrollToPosition != null) {
            // The 32 dp offset leaves space above the target row instead of placing it flush with
            // the top edge.
            layoutManager.scrollToPositionWithOffset(scrollToPosition, Utils.dpToPx(32.0F, view.getContext()));
        }
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    // Each row's filter(String) decides if it stays: SelectItem matches an
                    // upper-cased substring of its title, while HeaderItem passes only a null
                    // filter; the 200 ms delay batches rapid typing.
                    adapter.setFilter(s.toString());
                    adapter.filterItems(200L);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The fast scroller bubble shows the text from SelectAdapter.onCreateBubbleText.
        adapter.setFastScroller(fastScroller);
    }

    @NonNull
    @Override
    public String getFragmentTag() {
        return "DFragmentFullScreenSelect";
    }

    /**
     * Adapter over mixed header and item rows; the bubble text for a position is that row's own
     * bubble text, or "-" when there is no row there.
     */
    static class SelectAdapter extends FlexibleAdapter<IFlexible> {

        SelectAdapter(@Nullable List<IFlexible> items) {
            super(items);
        }

        @Override
        @SuppressWarnings("unchecked")
        public String onCreateBubbleText(int position) {
            IFlexible item = getItem(position);
            return item == null ? "-" : item.getBubbleText(position);
        }
    }

}
