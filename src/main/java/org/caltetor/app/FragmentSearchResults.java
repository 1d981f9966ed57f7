/*
 * Shows paged search results for a text query narrowed by up to five facet filters: teacher,
 * category, series, venue and collection. newInstance stores the initial query and the filters as
 * JSON arguments. On first display they seed SearchViewModel, which keeps the query, the filters
 * and the paging across recreation. onRefresh cancels pending requests, redraws the filter bar
 * from the view-model filters and fetches the first page, which showResults puts into the list.
 * onLoadMore then appends later pages as the list scrolls. Closing a filter chip clears that
 * filter's LiveData and refreshes; views bound in onViewCreated must exist before
 * onActivityCreated uses them.
 */
package org.caltetor.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.KeyboardUtils;
import com.zenrirex.util.ObjectUtils;

import app.util.DisposableUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.caltetor.app.flex.EmptyStateController;
import org.caltetor.app.flex.FlexItemSearch;
import org.caltetor.app.flex.ProgressItem;
import org.caltetor.app.model.ShiurResponse;
import org.caltetor.app.web.ApiServiceHolder;
import org.caltetor.app.web.ErrorObserver;
import org.caltetor.app.web.GsonUtil;
import org.caltetor.app.web.error.ApiError;
import org.caltetor.app.web.link.SearchResponse;
import org.caltetor.app.web.link.SearchResponse.FacetItem;
import org.caltetor.app.web.link.SearchResponse.SearchResult;

/**
 * The fragment is its own listener for pull-to-refresh, row taps and play requests, and endless
 * scrolling of the results list.
 */
public class FragmentSearchResults extends AppFragment
        implements SwipeRefreshLayout.OnRefreshListener, FlexItemSearch.ItemActionListener, FlexibleAdapter.EndlessScrollListener {

    /**
     * The five facet keys hold FacetItem JSON written by newInstance and read back by
     * readArguments; the query key holds plain text.
     */
    private static final String ARG_QUERY = "initialQuery";
    private static final String ARG_TEACHER = "teacher";
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_VENUE = "venue";
    private static final String ARG_SERIES = "series";

    private static final String ARG_COLLECTION = "collection";

    // results per page; a partial page means there is nothing more to load
    private static final int PAGE_SIZE = 30;

    /**
     * These fields are filled by FragmentSearchResults_ViewBinding when bindButterKnife runs in
     * onViewCreated, and cleared when it unbinds.
     */
    @BindView(R.id.appbar_layout)      AppBarLayout        appBarLayout;
    @BindView(R.id.filter_bar)         LinearLayout        filterBar;
    @BindView(R.id.filter_bar_recycler_view) RecyclerView  filterBarRecyclerView;
    @BindView(R.id.recycler_view)      RecyclerView        recyclerView;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.constraint_layout)  ConstraintLayout    constraintLayout;
    @BindView(R.id.toolbar)            Toolbar             toolbar;
    @BindView(R.id.et_search_query)    TextInputEditText   etSearchQuery;

    /**
     * Lives on the fragment instance, not the view, so it survives a view rebuild; it stays null
     * until the first showResults.
     */
    protected FlexibleAdapter<IFlexible> adapter;
    private FlexibleAdapter<IFlexible> filterAdapter;
    private LinearLayoutManager layoutManager;
    private EmptyStateController listHelper;
    /**
     * Created together with the adapter, and passed as the footer row shown while a further page
     * loads.
     */
    private ProgressItem progressItem;
    /**
     * Groups the requests of the current search; onRefresh disposes it and makes a new one, so a
     * load-more still in flight is cancelled too.
     */
    private CompositeDisposable searchDisposables;

    private String            initialQuery;
    /**
     * The query actually sent; it starts as the argument or view-model query and changes on each
     * search action.
     */
    private String            searchQuery;
    /**
     * Filters from the arguments; they are copied into the view model only on a first display that
     * has no earlier search.
     */
    private FacetItem         teacher;
    private FacetItem         category;
    private FacetItem         series;
    private FacetItem         collection;
    private FacetItem         venue;
    /**
     * Set when the query changes or on reloadFromStart; cleared once a successful first-page load
     * has scrolled to the top.
     */
    private boolean           scrollToTopOnLoad;
    private SearchViewModel   viewModel;

    @Override
    protected void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        initialQuery = args.getString(ARG_QUERY);

        // newInstance stores a facet only when it is non-null, so an absent key gives getString a
        // null here.
        teacher  = GsonUtil.fetch(FacetItem.class, args.getString(ARG_TEACHER));
        category = GsonUtil.fetch(FacetItem.class, args.getString(ARG_CATEGORY));
        venue    = GsonUtil.fetch(FacetItem.class, args.getString(ARG_VENUE));
        series   = GsonUtil.fetch(FacetItem.class, args.getString(ARG_SERIES));
        collection = GsonUtil.fetch(FacetItem.class, args.getString(ARG_COLLECTION));
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_search_results, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here makes the @BindView fields usable in onActivityCreated, which runs
        // afterwards.
        bindButterKnife(view);
    }

    @Override
    @Nullable public String getAnalyticsLabel(Context context) {
        return context.getString(R.string.title_section_search_results);
    }

    @NonNull @Override
    public String getFragmentName() {
        return "FragmentSearch";
    }

    /**
     * Runs on each view creation: it sets up the vertical results list and the horizontal filter
     * bar, and makes a new EmptyStateController for the new list.
     */
    private void setupRecyclerViews() {
        layoutManager  = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        FlexibleItemDecoration itemDecoration = new FlexibleItemDecoration(recyclerView.getContext());
        // divider drawn only between items of these two view types
        itemDecoration.withDivider(R.drawable.divider, R.layout.row_browse_item, R.layout.item_shiur);
        itemDecoration.withDrawOver(true);
        recyclerView.addItemDecoration(itemDecoration);
        // Reattaches the adapters kept from an earlier view of this fragment instance, since the
        // fresh RecyclerViews start without one.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        // showResults calls refresh on this after every first-page load so that the list can show
        // its empty state.
        listHelper = new EmptyStateController(this, recyclerView);

        final LinearLayoutManager horizontalLinearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        filterBarRecyclerView.setLayoutManager(horizontalLinearLayoutManager);
        if (filterAdapter != null) {
            filterBarRecyclerView.setAdapter(filterAdapter);
        }
    }

    /**
     * Wires the toolbar, the search field and pull-to-refresh, then picks one of three cases: a
     * new search, the first search from arguments, or reuse of the kept results.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setScreenInfo(true, "Search Results");
        etSearchQuery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_treb_16dp, 0, 0, 0);
        setupRecyclerViews();

        // Scoped to this fragment, so the same SearchViewModel, with its query and filters, comes
        // back after a configuration change.
        viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);

        toolbar.setNavigationOnClickListener(v -> handleBackPress());
        toolbar.setTitle(getAnalyticsLabel(getContext()));
        toolbar.inflateMenu(R.menu.frag_search_filters);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.search_filter_menu_item) {
                // The filters dialog opens only after a successful search has set paging; before
                // that, taps on the item are consumed and ignored.
                if (viewModel.paging != null) {
                    new DFragmentSearchFilters().showFilters(getNavActivity(), this);
                }
            }
            return true;
        });

        swipeRefreshLayout.setOnRefreshListener(this);

        etSearchQuery.setOnEditorActionListener((view, actionId, event) -> {
            if (KeyboardUtils.isSearchAction(actionId, event)) {
                String query = etSearchQuery.getText().toString();
                // Example: after searching "abc", submitting "abc" again keeps the scroll
                // position, while submitting "abd" scrolls to the top on success.
                scrollToTopOnLoad = !ObjectUtils.equal(searchQuery, query);
                searchQuery = query;
                // Every submitted query restarts from the first page with the current view-model
                // filters.
                onRefresh();
                KeyboardUtils.hideKeyboard(view);
                return true;
            }
            return false;
        });

        // A null adapter means this instance has never shown results. A view model that has run a
        // search (the instance was recreated, as on rotation) keeps the query and filters; else the
        // arguments seed the query and the view-model filters. Otherwise the view is being rebuilt,
        // and the kept adapter and filters are reused without a new request.
        if (adapter == null && viewModel.query != null) {
            // A recreated instance has no adapter, so it fetches the last query again with the
            // filters the view model kept.
            searchQuery = viewModel.query;
            onRefresh();
        }
        else if (adapter == null) {
            etSearchQuery.setText(initialQuery);
            searchQuery = initialQuery;
            // Only filters that were passed as arguments overwrite the view model; the others keep
            // their current value.
            if (category != null) {
                viewModel.categoryFilter.setValue(category);
            }
            if (venue != null) {
                viewModel.venueFilter.setValue(venue);
            }
            if (series != null) {
                viewModel.seriesFilter.setValue(series);
            }
            if (teacher != null) {
                viewModel.teacherFilter.setValue(teacher);
            }
            if (collection != null) {
                viewModel.collectionFilter.setValue(collection);
            }
            onRefresh();
        }
        else {
            recyclerView.setAdapter(adapter);
            // Only the filter bar is restored on this path; the kept adapter already holds
            // results, so no request is made.
            String teacherId  = viewModel.teacherFilter.getValue() != null ? viewModel.teacherFilter.getValue().id : null;
            String categoryId = viewModel.categoryFilter.getValue() != null ? viewModel.categoryFilter.getValue().id : null;
            String seriesId   = viewModel.seriesFilter.getValue() != null ? viewModel.seriesFilter.getValue().id : null;
            String venueId    = viewModel.venueFilter.getValue() != null ? viewModel.venueFilter.getValue().id : null;
            String collectionId    = viewModel.collectionFilter.getValue() != null ? viewModel.collectionFilter.getValue().id : null;

            if (teacherId != null || categoryId != null || seriesId != null || venueId != null || collectionId != null) {
                filterBar.setVisibility(View.VISIBLE);
                if (filterAdapter != null) {
                    filterBarRecyclerView.setAdapter(filterAdapter);
                }
                updateFilterBar();
            }
            else {
                filterBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one FlexItemSearch row per returned doc, with this fragment as its listener; a
     * response with no body or no docs yields an empty list. The first call creates the adapter
     * and the progress footer, and each later call replaces the whole data set.
     */
    private void showResults(SearchResponse response) {
        List<IFlexible> shiurs = new ArrayList<>();

        if (response.response != null && response.response.docs != null) {
            for (ShiurResponse shiur : response.response.docs) {
                FlexItemSearch item = new FlexItemSearch(shiur);
                item.setListener(this);
                shiurs.add(item);
			}
        }

        if (adapter == null) {
            adapter = new FlexibleAdapter<>(shiurs, null, true);
            recyclerView.setAdapter(adapter);
            progressItem = new ProgressItem();
		}
        else {
            adapter.updateDataSet(shiurs);
        }

        // The endless listener is set again on each first-page load; the target count is numFound,
        // or 0 when the response has no body.
        adapter.setEndlessScrollListener(this, progressItem);
        adapter.setEndlessTargetCount(response.response != null ? response.response.numFound : 0);
        listHelper.refresh();
    }

    @Override
    public void onRefresh() {
        // Dropping the earlier requests keeps a late response to an old query or page from landing
        // after the new one.
        DisposableUtils.dispose(searchDisposables);
        searchDisposables  = new CompositeDisposable();

        // A null query is sent as an empty string.
        String query  = searchQuery == null ? "" : searchQuery;
        // Stored before the request returns, so a recreated fragment repeats this query even if
        // the request never completed.
        viewModel.query = query;
        String teacherId  = viewModel.teacherFilter.getValue() != null ? viewModel.teacherFilter.getValue().id : null;
        String categoryId = viewModel.categoryFilter.getValue() != null ? viewModel.categoryFilter.getValue().id : null;
        String seriesId   = viewModel.seriesFilter.getValue() != null ? viewModel.seriesFilter.getValue().id : null;
        String venueId    = viewModel.venueFilter.getValue() != null ? viewModel.venueFilter.getValue().id : null;
        String collectionId    = viewModel.collectionFilter.getValue() != null ? viewModel.collectionFilter.getValue().id : null;
        ViewUtils.beginTransition(constraintLayout);
        if (teacherId != null || categoryId != null || seriesId != null || venueId != null || collectionId != null) {
            filterBar.setVisibility(View.VISIBLE);
            updateFilterBar();
        }
        else {
            filterBar.setVisibility(View.GONE);
        }

        // page is null here and the last argument is true; onLoadMore passes a page number and
        // false.
        ApiServiceHolder.getApiFor(this)
                .search(query, null, teacherId, categoryId, seriesId, venueId, collectionId, true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<SearchResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Pull-to-refresh already shows its own spinner, so the separate loading
                        // indicator is used only for other refreshes.
                        if (!swipeRefreshLayout.isRefreshing()) {
                            setLoading(true);
                        }
                        withDisposable(d);
                        searchDisposables.add(d);
                    }

                    @Override
                    public void onApiError(ApiError apiError) {
                        // Both indicators are reset whichever one was started, and the error is
                        // shown as a dialog.
                        swipeRefreshLayout.setRefreshing(false);
                        setLoading(false);
                        apiError.showDialogForFragment(asBase());
                    }

                    @Override
                    public void onSuccess(SearchResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        setLoading(false);
                        // paging is assigned only on success; the filter menu item checks it
                        // before opening the filters dialog.
                        viewModel.paging = response.toSearchResult();
                        showResults(response);
                        // The scroll runs after showResults, so it lands on the first row of the
                        // new data.
                        if (scrollToTopOnLoad) {
                            layoutManager.scrollToPositionWithOffset(0, 0);
                            scrollToTopOnLoad = false;
                        }
                        ErrorLogger.log("search onSuccess");
                    }
                });
    }

    @Override
    public void noMoreLoad(int newItemsSize) {

    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        if (lastPosition % PAGE_SIZE != 0) {
            // Passing null ends the load with no new items.
            adapter.onLoadMoreComplete(null);
            return;
        }

        int page      = (lastPosition / PAGE_SIZE) + 1;
        String query  = searchQuery == null ? "" : searchQuery;
        String teacherId  = viewModel.teacherFilter.getValue() != null ? viewModel.teacherFilter.getValue().id : null;
        String categoryId = viewModel.categoryFilter.getValue() != null ? viewModel.categoryFilter.getValue().id : null;
        String seriesId   = viewModel.seriesFilter.getValue() != null ? viewModel.seriesFilter.getValue().id : null;
        String venueId    = viewModel.venueFilter.getValue() != null ? viewModel.venueFilter.getValue().id : null;
        String collectionId    = viewModel.collectionFilter.getValue() != null ? viewModel.collectionFilter.getValue().id : null;

        ApiServiceHolder.getApiFor(this)
                .search(query, page, teacherId, categoryId, seriesId, venueId, collectionId, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<SearchResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        withDisposable(d);
                        // Joining the current search's group means a later onRefresh also cancels
                        // this page load.
                        if (searchDisposables != null) {
                            searchDisposables.add(d);
                        }
                    }

                    @Override
                    public void onApiError(ApiError apiError) {
                        // Ends the load so that the footer does not stay after a failed page, then
                        // shows the error.
                        adapter.onLoadMoreComplete(null);
                        apiError.showDialogForFragment(asBase());
                    }

                    @Override
                    public void onSuccess(SearchResponse response) {
                        List<IFlexible> shiurs = new ArrayList<>();

                        if (response.response != null && response.response.docs != null) {
                            for (ShiurResponse shiur : response.response.docs) {
                                FlexItemSearch item = new FlexItemSearch(shiur);
                                item.setListener(FragmentSearchResults.this);
                                shiurs.add(item);
                            }
                        }
                        // Appends the new page after the existing results; a page without a body
                        // or docs appends nothing but still ends the loading footer.
                        adapter.onLoadMoreComplete(shiurs);

                    }
                });
    }

    @Override
    public void onItemClicked(ShiurResponse shiur) {
        navigateForward(FragmentShiurDetails.newInstance(shiur.shiurId, shiur.title, shiur.getDurationText(), shiur.date));
    }

    @Override
    public void onPlayRequested(ShiurResponse shiur) {
		ViewUtils.openShiur(getContext(), this, shiur);
    }

    /**
     * The query is stored even when null; each facet is stored as JSON only when non-null, so
     * missing facets read back as null in readArguments.
     */
    public static FragmentSearchResults newInstance(String initialQuery, FacetItem teacher, FacetItem category, FacetItem venue, FacetItem series, FacetItem collection) {
        ArgsBuilder builder = new FragmentSearchResults().argsBuilder();
        builder.putString(ARG_QUERY, initialQuery);

        if (teacher != null) {
            builder.putString(ARG_TEACHER, GsonUtil.toJson(teacher));
        }
        if (category != null) {
            builder.putString(ARG_CATEGORY, GsonUtil.toJson(category));
        }
        if (venue != null) {
            builder.putString(ARG_VENUE, GsonUtil.toJson(venue));
        }
        if (series != null) {
            builder.putString(ARG_SERIES, GsonUtil.toJson(series));
        }

        if (collection != null) {
            builder.putString(ARG_COLLECTION, GsonUtil.toJson(collection));
        }

        return builder.build();
    }

    /**
     * Fetches the first page again with the current query and filters, and scrolls to the top once
     * it succeeds.
     */
    public void reloadFromStart() {
        scrollToTopOnLoad = true;
        onRefresh();
    }

    /**
     * One chip per active filter; it holds the view-model LiveData itself, so closing the chip
     * clears that filter in the view model.
     */
    class FilterBarItem extends AbstractFlexibleItem<FilterBarViewHolder> {

        private final MutableLiveData<FacetItem> filterValue;

        FilterBarItem(@NonNull MutableLiveData<FacetItem> filterValue) {
            this.filterValue = filterValue;
        }

        @Override
        public boolean equals(Object o) {
            // Equality rests on hashCode, which comes from the current filter id, so two chips for
            // the same id are equal.
            return (o instanceof FilterBarItem) && o.hashCode() == hashCode();
        }

        @Override
        public int hashCode() {
            // The LiveData is read at each call, so the hash becomes 0 once the filter has been
            // cleared.
            return filterValue.getValue() == null ? 0 : filterValue.getValue().id.hashCode();
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, FilterBarViewHolder holder, int position, List<Object> payloads) {
            // The holder keeps the LiveData so that onCloseFilter can clear it later.
            holder.bind(filterValue);
        }

        @Override
        public FilterBarViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new FilterBarViewHolder(view, adapter);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_search_filter;
        }
    }

    /**
     * An inner class, so that onCloseFilter can call the enclosing fragment's onRefresh.
     */
    class FilterBarViewHolder extends FlexibleViewHolder {

        @BindView(R.id.tv_label) TextView    tvLabel;
        @BindView(R.id.btn_close) ImageButton btnClose;

        private MutableLiveData<FacetItem> filterData;

        FilterBarViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        public void bind(MutableLiveData<FacetItem> filterData) {
            this.filterData = filterData;

            if (filterData.getValue() != null) {
                tvLabel.setText(filterData.getValue().label);
            }
        }

        @OnClick(R.id.btn_close) void onCloseFilter() {
            // Clearing the value drops the filter from the next request; onRefresh then hides the
            // bar or rebuilds it without this chip.
            this.filterData.setValue(null);
            onRefresh();
        }
    }

    /**
     * Builds chips in a fixed order (teacher, category, series, venue, collection), one for each
     * filter with a value. The filter adapter is created once and its data set replaced after
     * that.
     */
    private void updateFilterBar() {
        List<IFlexible> filterTokens = new ArrayList<>();

        if (viewModel.teacherFilter.getValue() != null) {
            filterTokens.add(new FilterBarItem(viewModel.teacherFilter));
        }
        if (viewModel.categoryFilter.getValue() != null) {
            filterTokens.add(new FilterBarItem(viewModel.categoryFilter));
        }
        if (viewModel.seriesFilter.getValue() != null) {
            filterTokens.add(new FilterBarItem(viewModel.seriesFilter));
        }
        if (viewModel.venueFilter.getValue() != null) {
            filterTokens.add(new FilterBarItem(viewModel.venueFilter));
        }
        if (viewModel.collectionFilter.getValue() != null) {
            filterTokens.add(new FilterBarItem(viewModel.collectionFilter));
        }

        if (filterAdapter == null) {
            filterAdapter = new FlexibleAdapter<>(filterTokens, null, true);
            filterBarRecyclerView.setAdapter(filterAdapter);
        }
        else {
            filterAdapter.updateDataSet(filterTokens);

        }
    }

    /**
     * Survives configuration changes. paging stays null until the first successful search, and
     * query (the last one searched) until the first search.
     */
    public static class SearchViewModel extends ViewModel
    {
        SearchResult            paging;
        String                  query;
        /**
         * Each filter holds a FacetItem or null, and the fragment reads it with getValue rather
         * than observing it.
         */
        MutableLiveData<FacetItem> teacherFilter  = new MutableLiveData<>();
        MutableLiveData<FacetItem> categoryFilter = new MutableLiveData<>();
        MutableLiveData<FacetItem> seriesFilter   = new MutableLiveData<>();
        MutableLiveData<FacetItem> venueFilter    = new MutableLiveData<>();
        MutableLiveData<FacetItem> collectionFilter    = new MutableLiveData<>();
    }
}
