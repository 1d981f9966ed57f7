/*
 * A bottom sheet that lets the user choose at most one facet in each of five groups (teachers,
 * categories, series, venues, collections) and writes the choices into the search view model it
 * shares with FragmentSearchResults. showFilters must be called first to supply the activity and
 * the results fragment. onActivityCreated then gets the view model scoped to that fragment and
 * builds one horizontal single-choice list per group through createFilterAdapter. Apply copies
 * each list's selection into the view model's LiveData fields, Clear sets them all to null, and
 * both reload the results from the start before dismissing. A group with six or more facets gets a
 * "View All" card that opens DFragmentSearchFiltersViewAll.
 */
package org.caltetor.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.app.fragment.BaseBottomSheetDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.zenrirex.util.CollectionUtils;
import com.zenrirex.util.ObjectUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.SelectableAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;

import org.caltetor.app.flex.SuggestionItem;
import org.caltetor.app.web.link.SearchResponse;

public class DFragmentSearchFilters extends BaseBottomSheetDialogFragment {

    /**
     * Set by showFilters and used as the context for the list layout managers and as the host for
     * the View All sheet; onDestroyView clears it.
     */
    private AppActivity activity;
    /**
     * The fragment whose view model holds the filter values and whose reloadFromStart runs after
     * Apply or Clear.
     */
    private FragmentSearchResults searchResults;

    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;

    @BindView(R.id.mainLinearLayoutView)
    LinearLayout mainLinearLayoutView;

    @BindView(R.id.radioGroupCategories)
    RecyclerView radioGroupCategories;

    @BindView(R.id.radioGroupCollections)
    RecyclerView radioGroupCollections;

    @BindView(R.id.radioGroupSeries)
    RecyclerView radioGroupSeries;

    @BindView(R.id.radioGroupTeachers)
    RecyclerView radioGroupTeachers;

    @BindView(R.id.radioGroupVenues)
    RecyclerView radioGroupVenues;
    @BindView(R.id.btnApplyFilters)
    MaterialButton btnApplyFilters;
    @BindView(R.id.btnClearFilters)
    MaterialButton btnClearFilters;
    @BindView(R.id.btnClose)
    ImageButton btnClose;

    /**
     * One adapter per group, built by bindAdapters and read by applyFilters; each is put in
     * single-selection mode, so selectedValue sees at most one selected position.
     */
    private FlexibleAdapter<IFlexible> teacherAdapter;
    private FlexibleAdapter<IFlexible> categoryAdapter;
    private FlexibleAdapter<IFlexible> seriesAdapter;
    private FlexibleAdapter<IFlexible> venueAdapter;
    private FlexibleAdapter<IFlexible> collectionAdapter;

    /**
     * Shared with the results fragment; its LiveData fields are both the starting selection for
     * each list and where Apply and View All write.
     */
    private FragmentSearchResults.SearchViewModel filterData;
    private Unbinder unbinder;

    /**
     * Returns null unless getSelectedItemCount() reports 1; otherwise returns the facet of the card
     * at getSelectedPositions().get(0). A null result clears that filter when Apply runs.
     */
    private SearchResponse.FacetItem selectedValue(FlexibleAdapter<IFlexible> adapter) {
        if (adapter.getSelectedItemCount() != 1) return null;

        SuggestionItem item = (SuggestionItem) adapter.getItem(adapter.getSelectedPositions().get(0));
        return item.item;
    }

    private void bindAdapters() {
        teacherAdapter = createFilterAdapter(filterData.paging.teachers, radioGroupTeachers, filterData.teacherFilter);
        categoryAdapter = createFilterAdapter(filterData.paging.subcategories, radioGroupCategories, filterData.categoryFilter);
        seriesAdapter = createFilterAdapter(filterData.paging.series, radioGroupSeries, filterData.seriesFilter);
        venueAdapter = createFilterAdapter(filterData.paging.locations, radioGroupVenues, filterData.venueFilter);
        collectionAdapter = createFilterAdapter(filterData.paging.collections, radioGroupCollections, filterData.collectionFilter);

    }

    /**
     * Cards are laid out as "All" at position 0, then at most the first six facets, then the
     * current filter if it was not among them, then "View All" if the list was cut off. For
     * example, if the current filter equals items[2], it is selected at position 3. If it is a
     * facet beyond the first six, it is appended after them and selected at position 7.
     */
    private FlexibleAdapter<IFlexible> createFilterAdapter(ArrayList<SearchResponse.FacetItem> items, RecyclerView recyclerView, MutableLiveData<SearchResponse.FacetItem> targetValue) {

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        ArrayList<IFlexible> cards = new ArrayList<>();
        cards.add(new SuggestionItem("All", false));
        boolean showViewAll = false;
        int selected = -1;
        for (int i = 0; i < CollectionUtils.size(items); i++) {
            SearchResponse.FacetItem item = items.get(i);
            SuggestionItem flexItem = new SuggestionItem(item);
            cards.add(flexItem);

            if (targetValue.getValue() != null) {
                if (ObjectUtils.equal(targetValue.getValue().id, item.id)) {
                    // Adds one because the "All" card takes position 0.
                    selected = i + 1;
                }
            }

            // Stops after the sixth facet (i == 5) and shows "View All" even when exactly six
            // facets exist; the match check above has already run for that sixth item.
            if (i >= 5) {
                showViewAll = true;
                break;
            }
        }

        // A filter picked earlier through View All may not be among the first six, so it is
        // appended to keep the current choice visible and selected.
        if (targetValue.getValue() != null && selected == -1) {
            SuggestionItem item = new SuggestionItem(targetValue.getValue());
            cards.add(item);
            selected = cards.size()-1;
        }

        if (showViewAll) {
            cards.add(new SuggestionItem("View All", true));
        }

        FlexibleAdapter<IFlexible> adapter = new FlexibleAdapter<>(cards);

        // The View All card is the one built with true as the second argument; other cards toggle
        // their own selection, which Apply reads later.
        adapter.addListener((FlexibleAdapter.OnItemClickListener) (view, position) -> {
            SuggestionItem cardItem = (SuggestionItem)adapter.getItem(position);
            if (cardItem != null && cardItem.selected)
            {
                openViewAll(adapter, items, targetValue);
            } else {
                adapter.toggleSelection(position);
            }
            return true;
        });
        // Set before the initial toggleSelection below so that the starting selection obeys single
        // mode.
        adapter.setMode(SelectableAdapter.Mode.SINGLE);
        recyclerView.setAdapter(adapter);

        // With no current filter, "All" is selected, which keeps the group's selection count at
        // one.
        if (selected != -1) {
            adapter.toggleSelection(selected);
            adapter.smoothScrollToPosition(selected);
        } else {
            adapter.toggleSelection(0);
        }

        return adapter;
    }



    /**
     * Shows the group's full facet list. The pick is written into the LiveData at once, before
     * Apply, and its card is inserted just ahead of the trailing View All card if the adapter
     * lacks it, then selected and scrolled to.
     */
    private void openViewAll(FlexibleAdapter<IFlexible> adapter, ArrayList<SearchResponse.FacetItem> items, MutableLiveData<SearchResponse.FacetItem> targetValue) {
        DFragmentSearchFiltersViewAll viewAllFragment = new DFragmentSearchFiltersViewAll();
        viewAllFragment.showViewAll(activity, items, (item) -> {
            targetValue.setValue(item.item);

            if (!adapter.contains(item)) {
                adapter.addItem(adapter.getItemCount() - 1, item);
            }
            int newPos = adapter.getGlobalPositionOf(item);
            adapter.toggleSelection(newPos);
            adapter.smoothScrollToPosition(newPos);
            adapter.notifyItemChanged(newPos);

        });
    }

    @OnClick
    void applyFilters() {
        // Each group is set from its own adapter's selection; a group without exactly one selected
        // card is stored as null.
        filterData.teacherFilter.setValue(selectedValue(teacherAdapter));
        filterData.categoryFilter.setValue(selectedValue(categoryAdapter));
        filterData.seriesFilter.setValue(selectedValue(seriesAdapter));
        filterData.venueFilter.setValue(selectedValue(venueAdapter));
        filterData.collectionFilter.setValue(selectedValue(collectionAdapter));

        // Runs after all five values are set, so the reload sees the full new filter set.
        searchResults.reloadFromStart();
        close();
    }

    @OnClick
    void clearFilters() {
        // Clears every filter without reading the adapters, then reloads, so the lists' selections
        // do not matter.
        filterData.teacherFilter.setValue(null);
        filterData.categoryFilter.setValue(null);
        filterData.seriesFilter.setValue(null);
        filterData.venueFilter.setValue(null);
        filterData.collectionFilter.setValue(null);

        searchResults.reloadFromStart();
        close();
    }

    @OnClick
    void close() {
        dismiss();
    }


    /**
     * Binds views, then opens the sheet fully: a very large peek height shows the whole content,
     * and any drag is forced back to expanded so the sheet cannot be pulled to a collapsed state.
     * Exceptions are swallowed, for instance when the parent view has no BottomSheetBehavior.
     */
    @Override
    protected void onContentViewCreated(FragmentActivity activity, Dialog dialog, Bundle savedInstanceState, View contentView) {
        super.onContentViewCreated(activity, dialog, savedInstanceState, contentView);
        unbinder = ButterKnife.bind(this, contentView);

        try {
            final BottomSheetBehavior sheet = BottomSheetBehavior.from((View) contentView.getParent());
            sheet.setPeekHeight(10000);
            sheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        try {
                            sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });

        } catch (Exception ignored) {
        }


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to searchResults, so showFilters must have run first. This
        // sheet and the results fragment then share the same filter values. A sheet that the
        // system re-creates has no searchResults, so it closes.
        if (searchResults == null) {
            dismissAllowingStateLoss();
            return;
        }
        filterData = ViewModelProviders.of(searchResults).get(FragmentSearchResults.SearchViewModel.class);

        // Needs both filterData and the bound RecyclerViews, so it can only run after the binding
        // above and the view model lookup.
        bindAdapters();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) unbinder.unbind();

    }

    @Override
    public void onDestroyView() {
        activity = null;
        super.onDestroyView();

    }

    @Override
    @SuppressLint("InflateParams")
    protected View onCreateContentView(FragmentActivity activity, Dialog dialog, Bundle savedInstanceState) {
        return LayoutInflater.from(activity).inflate(R.layout.dfragment_search_filters, null, false);
    }

    /**
     * Use this instead of a plain show: it stores the two references that onActivityCreated needs
     * before the sheet is added.
     */
    public void showFilters(AppActivity activity, FragmentSearchResults searchResults) {
        this.activity = activity;
        this.searchResults = searchResults;
        super.showIn(activity);

    }

    @NonNull
    @Override
    public String getFragmentTag() {
        return  "DFragmentSearchFilters";
    }
}
