/*
 * A bottom sheet that lists every facet of one filter group in label order, with a letter header
 * before each run of labels sharing a first character, and passes the tapped facet to a listener.
 * showViewAll must be called to set the activity, the list and the callback before the sheet is
 * shown. onActivityCreated builds the list from them. Tapping a facet row calls the callback and
 * then dismisses; tapping a header does nothing.
 */
package org.caltetor.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.app.fragment.BaseBottomSheetDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Collections;

import org.caltetor.app.flex.FlexItemFilterHeader;
import org.caltetor.app.flex.SuggestionItem;
import org.caltetor.app.web.link.SearchResponse;

public class DFragmentSearchFiltersViewAll extends BaseBottomSheetDialogFragment {

    /**
     * Receives the SuggestionItem that wraps the chosen facet; DFragmentSearchFilters inserts that
     * same object into its own list.
     */
    public interface OnFilterSelectedListener {
        void onFilterSelected(SuggestionItem item);
    }

    private AppActivity activity;
    private OnFilterSelectedListener callback;
    private ArrayList<SearchResponse.FacetItem> filters;

    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.btnClose)
    ImageButton btnClose;

    private Unbinder unbinder;

    @OnClick
    void close() {
        dismiss();
    }

    @Override
    protected void onContentViewCreated(FragmentActivity activity, Dialog dialog, Bundle savedInstanceState, View contentView) {
        super.onContentViewCreated(activity, dialog, savedInstanceState, contentView);
        unbinder = ButterKnife.bind(this, contentView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // showViewAll sets filters and callback before this runs. A sheet that the system
        // re-creates has neither, so it closes.
        if (filters == null) {
            dismissAllowingStateLoss();
            return;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        ArrayList<SuggestionItem> items = new ArrayList<>();
        for (SearchResponse.FacetItem item : filters) {
            items.add(new SuggestionItem(item));
        }
        // String.compareTo sorts by character code, so capitals come before lowercase: "Zed" is
        // listed ahead of "apple", under separate headers.
        Collections.sort(items, (o1, o2) -> o1.item.label.compareTo(o2.item.label));

        ArrayList<IFlexible> flexItems = new ArrayList<>();
        // "-" starts the run so the first label gets a header unless it begins with "-". For
        // example, "Aaron", "Abel", "Ben" produce headers A and B, giving A, Aaron, Abel, B, Ben.
        String lastFirstLetter = "-";
        for (SuggestionItem item : items) {
            // Labels must be non-empty, because substring(0, 1) throws on an empty string.
            String firstLetter = item.item.label.substring(0, 1);
            if (!lastFirstLetter.equals(firstLetter)) {
                flexItems.add(new FlexItemFilterHeader(firstLetter));
                lastFirstLetter = firstLetter;

            }

            flexItems.add(item);
        }

        FlexibleAdapter<IFlexible> adapter = new FlexibleAdapter<>(flexItems);

        // Header rows return false and leave the sheet open; facet rows report the pick and then
        // close.
        adapter.addListener((FlexibleAdapter.OnItemClickListener) (view, position) -> {
            IFlexible cardItem = adapter.getItem(position);
            if (cardItem instanceof SuggestionItem)
            {
                callback.onFilterSelected((SuggestionItem) cardItem);
                close();
                return true;
            } else {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) unbinder.unbind();
    }


    @Override
    @SuppressLint("InflateParams")
    protected View onCreateContentView(FragmentActivity activity, Dialog dialog, Bundle savedInstanceState) {
        return LayoutInflater.from(activity).inflate(R.layout.dfragment_search_filters_view_all, null, false);
    }

    public void showViewAll(AppActivity activity, ArrayList<SearchResponse.FacetItem> items, final OnFilterSelectedListener callback) {
        this.activity = activity;
        this.callback = callback;
        this.filters = items;

        // Requests a sheet taller than any screen so the whole list opens at once.
        setSheetHeight(10000);
        super.showIn(activity);

    }

    @NonNull
    @Override
    public String getFragmentTag() {
        return  "DFragmentSearchFiltersViewAll";
    }
}
